package unnamed;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this project: each event is written to
 * the log under the tag "Analytics" and sent nowhere.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String category, String action, String label) {
        Log.i("Analytics", category + " | " + action + " | " + label);
    }
}
