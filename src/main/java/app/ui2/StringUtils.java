/*
 * Joins a string and any object's string form; null becomes "null".
 */
package app.ui2;

public final class StringUtils {
    public static String concat(String left, Object right) {
        return left + right;
    }
}
