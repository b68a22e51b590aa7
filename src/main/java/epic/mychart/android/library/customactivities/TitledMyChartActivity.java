package epic.mychart.android.library.customactivities;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A {@link MyChartActivity} showing its title in the app bar; it follows the app bar's scrolling.
 */
public abstract class TitledMyChartActivity extends MyChartActivity implements AppBarLayout.OnOffsetChangedListener {

    /** The view holding the toolbar with the title. */
    protected View titleContainer;

    @Override
    protected void initializeViews() {
        if (toolbar != null && toolbar.getParent() instanceof View) {
            titleContainer = (View) toolbar.getParent();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        onOffsetChanged(appBarLayout, verticalOffset);
    }

    /** Whether the screen offers the app's common options menu. */
    public boolean shouldShowMenu() {
        return true;
    }

    /** Sets up the close button of the screen; screens without one override it to do nothing. */
    protected void setupCloseButton() {
    }
}
