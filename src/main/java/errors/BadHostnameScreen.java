/*
 * Unchecked; the host is kept as a field and also passed as the message, so getMessage returns it.
 */
package errors;

/**
 * The profile's host name is not a valid host. ActivityNexus shows it, naming the host, as a troubleshoot dialog.
 */
public class BadHostnameScreen extends RuntimeException {
    public final String host;

    public BadHostnameScreen(String host, Throwable cause) {
        super(host, cause);
        this.host = host;
    }
}
