package exceptions;

/**
 * The active profile cannot be used: there is none, or its host is empty, holds "/" or does not
 * parse. host is the host in question ("null" without a profile).
 */
public class InvalidNetworkException extends RuntimeException {
    public final String host;

    public InvalidNetworkException(String host) {
        super(host);
        this.host = host;
    }
}
