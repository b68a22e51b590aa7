package epic.mychart.android.library.springboard;

/**
 * Springboard state kept for the logged-in session.
 */
public final class SpringboardHelper {
    private static boolean refreshNeeded;

    private SpringboardHelper() {
    }

    /**
     * Called at login: clears the feature names and icons customized for a previous session.
     */
    public static void initialize() {
        BaseFeatureType.resetAllFeatures();
        refreshNeeded = true;
    }

    /** Marks the springboard as needing to be rebuilt. */
    public static void requestRefresh() {
        refreshNeeded = true;
    }

    /**
     * @return whether the springboard must be rebuilt; clears the request.
     */
    static boolean consumeRefreshRequest() {
        boolean needed = refreshNeeded;
        refreshNeeded = false;
        return needed;
    }
}
