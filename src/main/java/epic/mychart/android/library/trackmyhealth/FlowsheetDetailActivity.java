/*
 * Shows one flowsheet's detail fragment inside a single fragment container and passes date picker,
 * period and locale events on to it. makeIntent stores the flowsheet as a parcelable extra,
 * onCreate reads it back, and setUpContent uses it for the title and to find or create the
 * fragment. Each forwarded callback acts only while detailFragment is non-null and added. The
 * container's bottom margin tracks the app bar offset, and the fragment is removed once the
 * activity is finishing.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link TitledMyChartActivity} subclass.
 * Use the {@link FlowsheetDetailActivity#makeIntent} factory method to
 * create an intent for this Activity.
 */
public class FlowsheetDetailActivity extends TitledMyChartActivity implements DayWeekMonthYearFragment.Listener,
        DatePickerFragment.Listener {
    /**
     * The same key is used by putExtra in makeIntent and by getParcelableExtra in onCreate, so the
     * two must stay in step.
     */
    private static final String INTENT_FLOWSHEET_KEY = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailActivity#MakeIntent";
    private FrameLayout fragmentContainer;
    private Flowsheet flowsheet;
    /**
     * Null until setUpContent assigns it, which is why each callback checks it and isAdded before
     * use.
     */
    private FlowsheetDetailFragment detailFragment;

    /**
     * Use this factory method to create an intent for this Activity.
     *
     * @return An intent that starts FlowsheetDetailActivity.
     */
    static Intent makeIntent(Context context, Flowsheet flowsheet) {
        // Flowsheet travels as a Parcelable extra, and onCreate reads it back under the same key.
        Intent intent = new Intent(context, FlowsheetDetailActivity.class);

        // Pass the necessary flowsheet through to the Activity.
        intent.putExtra(INTENT_FLOWSHEET_KEY, flowsheet);

        return intent;
    }

    /**
     * Refreshes only when year and day are positive, month is zero or more and the fragment is
     * added; a month of -1, for example, skips the refresh. Always returns true.
     */
    @Override
    public boolean onDateSet(DatePickerFragment datePicker, int year, int month, int dayOfMonth) {
        FlowsheetDetailFragment detailFragment = this.detailFragment;
        final boolean isFragmentAdded = detailFragment != null && this.detailFragment.isAdded();

        if (year > 0 && month >= 0 && dayOfMonth > 0 && isFragmentAdded) {
            // Months are 0-11, as Calendar expects
            Calendar calendar = Calendar.getInstance(LocaleUtil.getLocale());
            // Calendar.set(year, month, day) keeps the hour, minute and second from getInstance,
            // so the Date carries the current time of day.
            calendar.set(year, month, dayOfMonth);
            Date date = calendar.getTime();
            detailFragment.refreshForDate(date);
        }

        // Runs even when the date was rejected, so the fragment restores its orientation and
        // locale after any picker result.
        if (isFragmentAdded) {
            detailFragment.restoreOrientationAndLocale();
        }

        return true;
    }

    /**
     * Keeps the bottom margin of the fragmentContainer in step with the app bar's offset.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (fragmentContainer != null && appBarLayout != null) {
            // The bottom margin is the measured app bar height plus the offset, which is zero when
            // the bar is fully expanded and negative while it collapses. A height of 168 with an
            // offset of -56 gives a margin of 112.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
            p.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragmentContainer.requestLayout();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onPreCreate() {

    }

    @Override
    protected void onSaveState(Bundle state) {

    }

    @Override
    protected void onRestoreState(Bundle state) {

    }

    /**
     * Returning false here and null from getRetainedState means no retained object is reused when
     * the activity is recreated.
     */
    @Override
    protected boolean isStateValid(Object retainedState) {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void setUpContent() {
        fragmentContainer = findViewById(R.id.wp_general_fragment_container);
        setTitle(flowsheet.getName());

        //Make a new fragment if one does not exist
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager may already hold a fragment in
        // this container; reusing it avoids adding a second copy.
        detailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentById(R.id.wp_general_fragment_container);
        if (detailFragment == null) {
            detailFragment = FlowsheetDetailFragment.newInstance(flowsheet, false);
        }

        //Add the fragment if it has not yet been added
        if (!detailFragment.isAdded()) {
            // The isAdded check skips a fragment the manager already holds. commit only schedules
            // the transaction and does not run it at once.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.wp_general_fragment_container, detailFragment).commit();
        }
    }

    @Override
    public void onLocaleChange() {
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.restoreOrientationAndLocale();
        }
    }

    /**
     * Reads the flowsheet from the intent so that setUpContent can take the title from
     * flowsheet.getName().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grab the flowsheet info we need to use
        flowsheet = getIntent().getParcelableExtra(INTENT_FLOWSHEET_KEY);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remove the fragment when the activity is finishing
        if (isFinishing() && detailFragment != null) {
            // The fragment is removed only when the activity is finishing. On a configuration
            // change it stays, so setUpContent can find it by container id.
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(detailFragment).commit();
        }
    }

    @Override
    public void onDateSelected(DayWeekMonthYear localDate) {
        if (detailFragment != null && detailFragment.isAdded()) {
            detailFragment.onDayWeekMonthYearSelected(localDate);
        }
    }
}
