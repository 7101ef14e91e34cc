/*
 * Subtype of NoConnectionScreen, so any handler for that type also catches this one; host becomes
 * the message.
 */
package exceptions;

/**
 * The player's host could not be found or refused the connection. host is the address that was called;
 * ActivityNexus shows it as "no connection" naming the host.
 */
public class HostNotFoundException extends errors.NoConnectionScreen {
    public HostNotFoundException(String host, Throwable cause) {
        super(host, cause);
    }
}
