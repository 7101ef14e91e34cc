/*
 * Two static operations sit behind four entry points. logError forwards to log(String, …) and
 * log(Throwable, …) forwards to logException, and all of them write at error level under the tag
 * AmpWifi.
 */
package logging;

import android.util.Log;

/**
 * The app's error log: every call writes one line to Logcat, tagged with the class and method
 * that report it. The callers use several names for the same two operations.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String message, String className, String methodName, int code) {
        // For example, ("timeout", "App", "load", 3) logs "App.load (3): timeout".
        Log.e("AmpWifi", className + "." + methodName + " (" + code + "): " + message);
    }

    public static void logError(String message, String className, String methodName, int code) {
        log(message, className, methodName, code);
    }

    public static void logException(Throwable error, String className, String methodName) {
        Log.e("AmpWifi", className + "." + methodName, error);
    }

    public static void log(Throwable error, String className, String methodName) {
        logException(error, className, methodName);
    }
}
