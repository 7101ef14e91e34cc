/*
 * Shares NoConnectionScreen with HostNotFoundException, so both reach the same handling; the
 * original error stays available through getCause.
 */
package exceptions;

/**
 * The player answered with an error, or the connection broke or timed out. host is the address that was called;
 * ActivityNexus shows it as "no connection" naming the host.
 */
public class ServerCommunicationException extends errors.NoConnectionScreen {
    public ServerCommunicationException(String host, Throwable cause) {
        super(host, cause);
    }
}
