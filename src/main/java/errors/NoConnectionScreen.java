/*
 * Both getMessage and the host field give the host; HostNotFoundException and
 * ServerCommunicationException extend it.
 */
package errors;

/**
 * The player at host could not be reached. ActivityNexus shows it, naming the host, as a troubleshoot dialog.
 */
public class NoConnectionScreen extends RuntimeException {
    public final String host;

    public NoConnectionScreen(String host, Throwable cause) {
        super(host, cause);
        this.host = host;
    }
}
