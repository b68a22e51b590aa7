/*
 * Shows a titled list of the appointments that AppointmentArrivalMonitoringManager reports as
 * monitored, read once when the views are set up. An empty-state view is shown when the list has
 * no items. Nothing is loaded, saved or restored by the lifecycle hooks, so the list is built from
 * the manager each time initializeViews runs.
 */
package epic.mychart.android.library.location.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentMonitorAdapter;

public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity {
    private ViewGroup emptyState;
    private RecyclerView recyclerView;
    private AppointmentMonitorAdapter adapter;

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
    protected void initializeViews() {
        emptyState = (ViewGroup) findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        recyclerView = (RecyclerView)findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // Marks the list as keeping a fixed size when its contents change, which lets the
        // RecyclerView skip some layout work.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // The adapter gets the list as it is at this moment, and nothing here refreshes it later,
        // including in onResume.
        adapter = new AppointmentMonitorAdapter(AppointmentArrivalMonitoringManager.getMonitoredAppointments(this));
        recyclerView.setAdapter(adapter);

        // INVISIBLE hides the empty state but keeps its layout space, unlike GONE.
        if (adapter.getItemCount() > 0) {
            emptyState.setVisibility(View.INVISIBLE);
        } else {
            emptyState.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void updateDisplay() {
        // The title is set here rather than in initializeViews, so it follows the parent's display
        // update.
        setTitle("Monitored Appointments");
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        // Supplies the layout that holds the empty-state and list views used in initializeViews.
        return R.layout.wp_apt_monitoring_debug_activity;
    }

    @Override
    protected void reloadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
