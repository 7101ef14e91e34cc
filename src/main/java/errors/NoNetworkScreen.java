/*
 * Unchecked wrapper of the cause; NetworkException extends it.
 */
package errors;

/**
 * The device has no network connection. ActivityNexus shows it as a troubleshoot dialog.
 */
public class NoNetworkScreen extends RuntimeException {
    public NoNetworkScreen(Throwable cause) {
        super(cause);
    }
}
