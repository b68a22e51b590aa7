package epic.mychart.android.library.customactivities;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A {@link MyChartActivity} showing its title in the app bar; it follows the app bar's scrolling.
 */
public abstract class TitledMyChartActivity extends MyChartActivity implements AppBarLayout.OnOffsetChangedListener {

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        onOffsetChanged(appBarLayout, verticalOffset);
    }
}
