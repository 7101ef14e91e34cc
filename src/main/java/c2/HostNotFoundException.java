package c2;

/**
 * The player's host could not be found or refused the connection. host is the address that was called.
 */
public class HostNotFoundException extends RuntimeException {
    public final String host;

    public HostNotFoundException(String host, Throwable cause) {
        super(host, cause);
        this.host = host;
    }
}
