/*
 * Builds a four-tab TabLayout in code, one tab per range from DayWeekMonthYear.get, whose mapping
 * of positions depends on text direction. The first tab selected comes from saved state, else from
 * the range in the arguments, else position 0. Tabs the user picks are reported to the activity if
 * it implements Listener. setSelectedPosition lets the activity move the tab without the change
 * being reported back to it.
 */
package epic.mychart.android.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;

/**
 * Tabs to pick the range shown: a day, week, month or year. The activity (a {@link Listener}) hears the pick.
 */
public class DayWeekMonthYearFragment extends Fragment {
    /**
     * Key for both the range argument and the saved tab position; the first stores a
     * DayWeekMonthYear and the second an int, in different bundles.
     */
    private static final String ARG_POSITION = "epic.mychart.android.library.fragments.DayWeekMonthYearFragment#position";

    public interface Listener {
        void onDateSelected(DayWeekMonthYear dayWeekMonthYear);
    }

    private TabLayout tabs;
    private TabLayout.OnTabSelectedListener tabListener;

    public static DayWeekMonthYearFragment newInstance(DayWeekMonthYear selected) {
        DayWeekMonthYearFragment fragment = new DayWeekMonthYearFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POSITION, selected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once, so labels, the first selection and callbacks all convert between positions
        // and ranges with the same direction.
        final boolean rightToLeft = LocaleUtil.isRightToLeft(getContext());
        tabs = new TabLayout(inflater.getContext());
        for (int position = 0; position < 4; position++) {
            // false adds the tab without selecting it, so no tab is selected until the chosen one
            // below.
            tabs.addTab(tabs.newTab().setText(labelOf(DayWeekMonthYear.get(position, rightToLeft))), false);
        }
        DayWeekMonthYear selected = (DayWeekMonthYear) requireArguments().getSerializable(ARG_POSITION);
        // The saved position wins over the argument because it holds the last selected tab; saved
        // state stores a tab index, not a range.
        int position = savedInstanceState != null ? savedInstanceState.getInt(ARG_POSITION, 0)
                : selected != null ? selected.getPosition(rightToLeft) : 0;
        TabLayout.Tab tab = tabs.getTabAt(position);
        if (tab != null) {
            // Selected before the listener is attached, so the first selection does not call
            // onDateSelected.
            tab.select();
        }
        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // If the activity is not a Listener, a pick only changes the tab; tapping the
                // current tab again reports nothing.
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onDateSelected(DayWeekMonthYear.get(tab.getPosition(), rightToLeft));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabs.addOnTabSelectedListener(tabListener);
        return tabs;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabs != null) {
            // If the view was never created, tabs is null and nothing is saved, so a restore falls
            // back to the argument's range.
            outState.putInt(ARG_POSITION, tabs.getSelectedTabPosition());
        }
    }

    /** Selects the tab at the position without telling the listener. */
    public void setSelectedPosition(int position) {
        // Before onCreateView, tabs is null and the call does nothing; an out-of-range position
        // also gives no tab.
        TabLayout.Tab tab = tabs == null ? null : tabs.getTabAt(position);
        if (tab != null && !tab.isSelected()) {
            // The listener is removed for the select and added back afterwards so the activity
            // isn't told of its own change.
            tabs.removeOnTabSelectedListener(tabListener);
            tab.select();
            tabs.addOnTabSelectedListener(tabListener);
        }
    }

    private static int labelOf(DayWeekMonthYear range) {
        if (range == DayWeekMonthYear.DAY) {
            return R.string.wp_tmh_range_day;
        } else if (range == DayWeekMonthYear.WEEK) {
            return R.string.wp_tmh_range_week;
        } else if (range == DayWeekMonthYear.MONTH) {
            return R.string.wp_tmh_range_month;
        }
        // Any other value, including null, gets the year label.
        return R.string.wp_tmh_range_year;
    }
}
