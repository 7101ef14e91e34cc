/*
 * Subtype of NoNetworkScreen, so a handler for that type also receives it; the original failure
 * stays as its cause.
 */
package exceptions;

/**
 * A network call failed for a reason other than the host or the player, or its answer could not
 * be read.
 */
public class NetworkException extends errors.NoNetworkScreen {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
