/*
 * Hosts FlowsheetListFragment in a single container. It implements the listener that
 * FlowsheetListAdapter looks for on its context, so tapping a flowsheet in the list starts
 * FlowsheetDetailActivity for that flowsheet.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Track My Health: the patient's flowsheets; opening one shows its detail.
 */
public class TrackMyHealthActivity extends TitledMyChartActivity implements FlowsheetListFragment.FlowsheetActionListener {

    public static Intent makeIntent(Context context) {
        return new Intent(context, TrackMyHealthActivity.class);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setUpContent() {
        // The fragment is added only when the container is empty, because after recreation the
        // fragment manager restores the existing one.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_general_fragment_container, FlowsheetListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void openFlowsheet(Flowsheet flowsheet, boolean trySignIn) {
        // The flowsheet detail opens directly, whatever trySignIn holds.
        startActivity(FlowsheetDetailActivity.makeIntent(this, flowsheet));
    }
}
