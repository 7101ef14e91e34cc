/*
 * Logs each analytics event to Logcat at info level under the tag "Analytics"; the two-argument
 * form appends a space and then the map's own string form.
 */
package analytics;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the analytics service: events are written to Logcat and go nowhere else.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(String event) {
        Log.i("Analytics", event);
    }

    public static void logEvent(String event, HashMap<String, String> params) {
        Log.i("Analytics", event + " " + params);
    }
}
