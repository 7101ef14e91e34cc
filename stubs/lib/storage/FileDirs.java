// Stand-in for the analytics SDK's file helper (obfuscated in the served SDK).
package storage;

import java.io.File;

public final class FileDirs {
    public static boolean ensureParentDir(File file) {
        File parent = file.getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }
}
