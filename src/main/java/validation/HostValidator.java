/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package validation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Checks of host names and texts, and the encoding of library paths for URLs.
 */
public final class HostValidator {

    /* a host name of dot-separated labels, or an IPv4 address */
    private static final Pattern HOST =
            Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*");

    private HostValidator() {
    }

    public static boolean isValid(String host) {
        // Labels may hold hyphens only inside: "my-pc.local" matches, while "-pc" and "pc." do
        // not.
        return host != null && HOST.matcher(host).matches();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        // Unlike isEmpty, this treats text made only of whitespace, such as "  ", as blank.
        return text == null || text.toString().trim().isEmpty();
    }

    public static String encode(String text) {
        try {
            // This is form encoding: a space becomes "+" and a backslash becomes "%5C", so
            // "Music\Other" gives "Music%5COther". The catch cannot fire, since every Java runtime
            // supports UTF-8.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
