package c2;

/**
 * The player answered with an error, or the connection broke or timed out. host is the address that was called.
 */
public class ServerCommunicationException extends RuntimeException {
    public final String host;

    public ServerCommunicationException(String host, Throwable cause) {
        super(host, cause);
        this.host = host;
    }
}
