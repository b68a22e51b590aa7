/*
 * Drives Track My Health from the home screen. The first test checks the flowsheet list, with each
 * title under its active or completed header. It then opens one flowsheet and checks each row's
 * last reading, the abnormal marker, and how the day and month tabs filter the readings. Last, it
 * opens one row's reading list. The second test signs in as a patient with a single flowsheet,
 * whose detail opens without the list, and checks that loading stops after five pages. Views are
 * found by resource id and child index, and layOut forces a size so that RecyclerViews create
 * their children.
 */
package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.utilities.Session;

/** Track My Health, from its home tile: the patient's flowsheets from the portal stand-in, and a flowsheet's readings by day/week/month/year. */
@RunWith(RobolectricTestRunner.class)
public class FlowsheetTest {
    /**
     * The application context, used for string resources and passed to loginToHome.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsFlowsheetsAndShowsTheChosenOnesReadings() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        FragmentActivity list = (FragmentActivity) Portal.start(Portal.openFeature(home, "Track My Health"));
        View listRoot = list.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container).getView();
        // Waits until the list fragment's RecyclerView is present, shown and has an adapter.
        RecyclerView recycler = Portal.await(() -> {
            RecyclerView view = listRoot.findViewById(R.id.wp_general_fragment_container);
            return view != null && view.isShown() && view.getAdapter() != null ? view : null;
        });
        // Without a measure and layout, the RecyclerView has no child views to read.
        layOut(recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i)).getText().toString());
        }
        // Headers and titles are interleaved as plain TextViews, each header directly above its
        // flowsheet.
        assertEquals(List.of(context.getString(R.string.wp_flowsheet_active), "Heart Health",
                context.getString(R.string.wp_flowsheet_completed), "Walking Program"), titles);

        // Child 1 is the "Heart Health" flowsheet.
        recycler.getChildAt(1).performClick();
        FragmentActivity detail = (FragmentActivity) Portal.start(shadowOf(list).getNextStartedActivity());
        FlowsheetDetailFragment fragment = (FlowsheetDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
        View root = fragment.getView();
        // The detail is loaded once its loading view is GONE.
        Portal.await(() -> root.findViewById(R.id.wp_loading_dialog).getVisibility() == View.GONE ? root : null);
        ViewGroup rows = root.findViewById(R.id.wp_flowsheet_detail_view);
        View weight = rows.getChildAt(0);
        View pulse = rows.getChildAt(1);
        assertEquals("Weight", text(weight, R.id.wp_flowsheet_detail_name));
        assertEquals("68.5", text(weight, R.id.wp_flowsheet_detail_last_reading));
        assertEquals("104", text(pulse, R.id.wp_flowsheet_detail_last_reading));
        // The pulse row's last reading of 104 carries the abnormal marker.
        assertEquals(View.VISIBLE, pulse.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal).getVisibility());

        // The newest pulse is more than a day old: none in the day range, graphed in the month.
        TabLayout tabs = (TabLayout) fragment.getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout).getView();
        // Tab 0 is the day range. The newest pulse is older than that, so its reading area is
        // hidden.
        tabs.getTabAt(0).select();
        assertEquals(View.GONE, pulse.findViewById(R.id.wp_flowsheet_detail_reading).getVisibility());
        // The last reading shown does not depend on the selected range.
        assertEquals("68.5", text(weight, R.id.wp_flowsheet_detail_last_reading));
        // Tab 2 is the month range, which includes the pulse reading.
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, pulse.findViewById(R.id.wp_flowsheet_detail_reading).getVisibility());
        assertTrue(((GraphView) pulse.findViewById(R.id.wp_flowsheet_graph)).hasDataPoints());

        // A row's readings, newest first under their month.
        weight.performClick();
        Activity rowDetail = Portal.start(shadowOf(detail).getNextStartedActivity());
        RecyclerView readings = (RecyclerView) ((ViewGroup) rowDetail.findViewById(R.id.wp_general_fragment_container)).getChildAt(0);
        layOut(readings);
        // Child 0 of the list is the month header TextView, and child 1 is a reading row whose
        // first child shows the value with its unit.
        assertEquals("68.5 kg", ((TextView) ((ViewGroup) readings.getChildAt(1)).getChildAt(0)).getText().toString());
        assertTrue(readings.getChildAt(0) instanceof TextView);
    }

    @Test
    public void aSingleFlowsheetOpensDirectlyAndLoadingStopsAfterFivePages() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(context, "jlee", "Green-Lamp-17");
        Activity list = Portal.start(Portal.openFeature(home, "Track My Health"));
        // With one flowsheet the list screen starts the detail by itself, so the test waits for
        // that started activity.
        FragmentActivity detail = (FragmentActivity) Portal.start(Portal.await(() -> shadowOf(list).getNextStartedActivity()));
        View root = detail.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container).getView();
        Portal.await(() -> root.findViewById(R.id.wp_loading_dialog).getVisibility() == View.GONE ? root : null);

        // Stopping early is reported by a dialog with the incomplete-load title.
        assertEquals(context.getString(R.string.wp_flowsheet_incomplete_load_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // Five pages of 8 readings each are kept in the Session under the flowsheet's id, so the
        // count is 40.
        assertEquals(5 * 8, Session.getFlowsheetReadings("FS-SUGAR").size());
    }

    private static void layOut(View view) {
        // Gives the view a fixed 1080 by 1920 pixel size with EXACTLY measure specs, then lays it
        // out at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View row, int id) {
        // The view with that id must be a TextView inside the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
