/*
 * Unchecked; as with RuntimeException(cause), its message is the cause's toString, or null without
 * a cause.
 */
package errors;

/**
 * The device is not on a local (Wi-Fi) network, or mobile data is not allowed. ActivityNexus shows it as a troubleshoot dialog.
 */
public class NoWifiScreen extends RuntimeException {
    public NoWifiScreen(Throwable cause) {
        super(cause);
    }
}
