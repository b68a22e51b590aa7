/*
 * Hosts ReadingsFragment in a single container. makeIntent puts the flowsheet and the row id into
 * the extras, setUpContent hands those extras to the fragment as its arguments, and the fragment
 * looks up the row in the Session's full readings map for that flowsheet. The fragment builds its
 * RecyclerView in code and gives FlowsheetReadingAdapter a list where a month header comes before
 * each month's readings. The row's readings must already be in the Session. When the row id is not
 * found, the list stays empty and the title is unchanged.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All readings of one row of a flowsheet, newest first under month titles.
 */
public class FlowsheetRowDetailActivity extends TitledMyChartActivity {
    /**
     * Both keys are prefixed with the class name, so they do not clash with other extras in the
     * same intent.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#flowsheet";
    private static final String EXTRA_ROW_ID = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#rowId";

    static Intent makeIntent(Context context, Flowsheet flowsheet, String rowId) {
        return new Intent(context, FlowsheetRowDetailActivity.class).putExtra(EXTRA_FLOWSHEET, flowsheet).putExtra(EXTRA_ROW_ID, rowId);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setUpContent() {
        // The fragment is added only when the container is empty. After a configuration change the
        // fragment manager restores the old fragment, and adding another would stack a second
        // list.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) == null) {
            ReadingsFragment fragment = new ReadingsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
        }
    }

    /** The list of the row's readings. */
    public static class ReadingsFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            Flowsheet flowsheet = requireArguments().getParcelable(EXTRA_FLOWSHEET);
            // This is null when the Session map has no row with this id.
            FlowsheetRowWithReadings row = Session.getFlowsheetReadingsFullMap(flowsheet.getId()).get(requireArguments().getString(EXTRA_ROW_ID));
            if (row != null) {
                requireActivity().setTitle(row.getDisplayName());
                list.setAdapter(new FlowsheetReadingAdapter(this, flowsheet, row, withMonthHeaders(row.getReadings())));
            }
            return list;
        }

        /**
         * Puts a header before the first reading of each calendar month, in the order of the given
         * list. The key year*12+month keeps the same month of different years apart: month index
         * 11 of one year and month index 0 of the next differ by exactly 1. The grouping is only
         * right when same-month readings are adjacent, as in a list sorted by date.
         */
        private static List<FlowsheetReading> withMonthHeaders(List<FlowsheetReading> readings) {
            List<FlowsheetReading> items = new ArrayList<>();
            // -1 never equals a real month key, so the first reading always gets a header.
            int lastMonth = -1;
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < readings.size(); i++) {
                FlowsheetReading reading = readings.get(i);
                calendar.setTime(reading.getDate());
                int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                if (month != lastMonth) {
                    // The header takes the reading's own date, and only its month and year are
                    // shown.
                    items.add(new FlowsheetReadingSectionHeader(reading.getDate()));
                    lastMonth = month;
                }
                // The flag is written on the reading objects themselves and is reset on every
                // pass. Only the final item is marked, and a mark left by an earlier run is
                // cleared.
                reading.setLastReading(i == readings.size() - 1);
                items.add(reading);
            }
            return items;
        }
    }
}
