/*
 * Writes info lines to logcat under the "MyChart" tag only for self-submitted apps, checked once
 * when the lazily built singleton is created.
 */
package epic.mychart.android.library.utilities;

import android.util.Log;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Sends debug lines to the logcat for self-submitted apps only.
 */
public final class DebugLogger {
    private boolean selfSubmitted;

    private static DebugLogger instance;

    public static synchronized DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
            // Read once and cached, so later changes to that answer are not seen.
            instance.selfSubmitted = MyChartManager.isSelfSubmittedApp();
        }

        return instance;
    }

    public void log(String message) {
        if (!this.selfSubmitted) {
            return;
        }

        Log.i("MyChart", message);
    }

    private DebugLogger() {
    }
}
