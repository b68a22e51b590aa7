/*
 * Provides a base screen for the appointment arrival flows that hosts one stack of fragments in a
 * single frame and acts as their component host. onCreate first has the subclass read its intent,
 * then sets the layout and applies the organization theme if there is one, and only on a fresh
 * start adds the subclass's first fragment as the root. Later navigation requests from fragments
 * either push onto, reset or pop up over that stack. Subclasses supply the fragment, the user
 * context and what to do when the flow is cancelled; most data-loading hooks of the parent class
 * are left as no-ops.
 */
package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity implements IComponentHost {
    public abstract Fragment createFragment();
    public abstract void readIntent(@NonNull Intent intent);
    public abstract UserContext getUserContext();
    public abstract void onArrivalCancelled();

    @CallSuper
    @Override
    public boolean handleUpNavigation() {
        // An empty back stack means the root fragment is showing, so going up leaves the flow; the
        // subclass is told of the cancellation before the parent handles the navigation.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onArrivalCancelled();
        }
        return super.handleUpNavigation();
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Subclasses fill their fields here, and getUserContext and createFragment below rely on
        // those fields.
        readIntent(intent);

        setContentView(R.layout.wp_apt_arrival_setup_activity);
        // Each link of the context, organization and theme chain is checked, so a missing theme
        // just keeps the default colors.
        if (getUserContext() != null && getUserContext().getOrganization() != null && getUserContext().getOrganization().getTheme() != null) {
            applyTheme(getUserContext().getOrganization().getTheme());
        }

        // On recreation the fragment manager restores the fragments it had, so adding the root
        // again would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }

        addFragment(createFragment(), false);
    }

    @Override
    public void navigateToComponent(@NonNull Fragment fragment, @NonNull NavigationType type) {
        // DRILLDOWN pushes with a back stack entry so up or back returns to the previous fragment;
        // REPLACEMENT clears the stack first; ALERT shows only DialogFragment instances and
        // ignores any other fragment.
        switch(type) {
            case DRILLDOWN:
                addFragment(fragment, true);
                break;
            case REPLACEMENT:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the fragment
                // added next becomes the new root with nothing to go back to.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                addFragment(fragment, false);
                break;
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    DialogFragment dialogFragment = (DialogFragment)fragment;
                    dialogFragment.show(getSupportFragmentManager(), "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void navigateToComponentWithSharedElements(@NonNull Fragment fragment, @NonNull NavigationType type, @NonNull Pair<View, String>[] options) {
        // The shared elements are dropped, so the transition is the same as a plain navigation.
        navigateToComponent(fragment, type);
    }

    public void setSupportsMultiPane(boolean supportsMultiPane) {

    }

    @Override
    public void launchComponentFragment(@NonNull Fragment fragment, @NonNull NavigationType type) {
        // Only NEW_WORKFLOW starts a separate activity; every other type stays inside this
        // activity's fragment stack.
        if (type == NavigationType.NEW_WORKFLOW) {
            startActivity(ComponentActivity.makeIntent(this, fragment));
        } else {
            navigateToComponent(fragment, type);
        }
    }

    @Override
    public void closeComponent(int resultCode) {
        // The result code goes to whatever started this activity, and finish ends the whole flow,
        // not just the top fragment.
        setResult(resultCode);
        finish();
    }

    @Override
    public void setForwardNavigationEnabled(boolean enabled) {
    }

    @Override
    public void setHostState(boolean enabled) {
        // Only the frame view's enabled flag is changed here; the fragment views inside it are not
        // touched.
        findViewById(R.id.wp_fragment_frame).setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses override the hook below instead of onActivityResult, so the parent's handling
        // always runs first.
        onActivityResultReceived(requestCode, resultCode, data);
    }

    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void setComponentTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // The title is shown as text with no home icon or logo, and nothing is changed when there
        // is no action bar.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void setToolbarVisible(boolean shouldShow) {
        if (appBarLayout != null) {
            if (shouldShow) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    public boolean onWebServiceFailed(WebServiceFailedException exception) {
        return false;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void restoreInstanceData(Bundle savedInstanceState) {

    }

    @Override
    protected Object getRetainedData() {
        return null;
    }

    @Override
    protected void updateDisplay() {

    }

    @Override
    protected boolean isContentReady() {
        return true;
    }

    @Override
    public boolean handleWebServiceFailure(WebServiceFailedException exception) {
        return false;
    }

    @Override
    protected void onThemeUpdated(IPETheme theme) {

    }

    @Override
    protected void reloadData() {

    }

    public void incrementCounter(int incrementValue) {
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    public boolean shouldShowMenu() {
        return false;
    }

    /**
     * Uses replace, so whatever fragment is in the frame is swapped out rather than layered under
     * the new one.
     */
    private void addFragment(@NonNull Fragment fragment, boolean shouldAddToBackStack) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment that is already added leaves the transaction empty, and the check below then
        // skips the commit.
        if (!fragment.isAdded()) {
            ft.replace(R.id.wp_fragment_frame, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (shouldAddToBackStack) {
                ft.addToBackStack(null);
            }
        }

        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override
    protected boolean isDataLoading() {
        return false;
    }

    @Override
    protected boolean restoreRetainedData(Object data) {
        return false;
    }

    @Override
    protected void saveInstanceData(Bundle data) {

    }

    /**
     * Used for both the status bar and the action bar, so they get the same color.
     */
    private void applyTheme(IPETheme theme) {
        @ColorInt int blackColor = getResources().getColor(R.color.wp_Black);

        @ColorInt int backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        // A ratio of 0.2 keeps 80% of the header color and adds 20% black; for example white
        // 0xFFFFFFFF becomes 255 × 0.8 = 204 per channel, giving 0xFFCCCCCC.
        @ColorInt int blendedBackgroundColor = ColorUtils.blendARGB(backgroundColor, blackColor, 0.2f);
        getWindow().setStatusBarColor(blendedBackgroundColor);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(blendedBackgroundColor));
        }
    }
}
