package epic.mychart.android.library.customactivities;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.utilities.ActivityUtil;

/**
 * Base of the screens shown after login: leaves when the user is no longer logged in.
 */
public abstract class PostLoginMyChartActivity extends TitledMyChartActivity {

    @Override
    protected void onStart() {
        super.onStart();
        if (!ActivityUtil.isLoggedIn()) {
            finish();
        }
    }

    /** Up navigation: pops the fragment back stack, or finishes. */
    public boolean handleUpNavigation() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean shouldFinishOnBack() {
        return handleUpNavigation();
    }

    protected boolean isContentReady() {
        return isDataLoaded();
    }

    @Override
    protected boolean isReady() {
        return isContentReady();
    }

    protected void onThemeUpdated(IPETheme theme) {
    }
}
