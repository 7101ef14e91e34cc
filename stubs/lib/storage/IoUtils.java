// Stand-in for the analytics SDK's stream helper (obfuscated in the served SDK).
package storage;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
