/*
 * Has no cause, so getCause returns null. The host text doubles as the message, for example "null"
 * when no profile exists.
 */
package exceptions;

import errors.BadHostnameScreen;

/**
 * The active profile cannot be used: there is none, or its host is empty, holds "/" or does not
 * parse. host is the host in question ("null" without a profile); ActivityNexus shows it as a bad
 * host name.
 */
public class InvalidNetworkException extends BadHostnameScreen {
    public InvalidNetworkException(String host) {
        super(host, null);
    }
}
