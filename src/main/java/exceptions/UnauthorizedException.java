/*
 * AuthFailedScreen carries no host, so this subclass keeps its own; the message is the cause's
 * toString.
 */
package exceptions;

/**
 * The player refused the profile's user name and password (HTTP 401). host is the address that was called.
 */
public class UnauthorizedException extends errors.AuthFailedScreen {
    public final String host;

    public UnauthorizedException(String host, Throwable cause) {
        super(cause);
        this.host = host;
    }
}
