package epic.mychart.android.library.customactivities;

/**
 * Base of the screens shown before login: they have no inactivity timeout.
 */
public abstract class PreLoginMyChartActivity extends MyChartActivity {
    private boolean splashComplete;

    @Override
    protected boolean isInactivityTimeoutEnabled() {
        return false;
    }

    /** The splash is done: once the next screen covers this one, this one finishes. */
    protected void completeSplash() {
        splashComplete = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (splashComplete && !isFinishing()) {
            finish();
        }
    }
}
