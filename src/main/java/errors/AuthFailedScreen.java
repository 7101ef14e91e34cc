/*
 * Unchecked wrapper around the failure cause; UnauthorizedException extends it with the host.
 */
package errors;

/**
 * The player refused the profile's user name and password. ActivityNexus shows it as a troubleshoot dialog.
 */
public class AuthFailedScreen extends RuntimeException {
    public AuthFailedScreen(Throwable cause) {
        super(cause);
    }
}
