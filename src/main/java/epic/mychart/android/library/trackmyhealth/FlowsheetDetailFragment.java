/*
 * Shows one flowsheet as a list of row cells, each with its latest value, units, an abnormal
 * marker and a graph for the chosen day, week, month or year range. onCreate reads the flowsheet
 * from the arguments. onViewCreated inflates a cell per row, then either uses readings already
 * cached in Session or fetches them page by page through FlowsheetLoader. Rendering first fills
 * every row with all readings and keeps copies for the "has any data" checks, then refills each
 * row with only the selected range and binds its cell. Blood pressure and insulin halves are
 * merged into combined rows under fixed keys shared by building and populating.
 */
package epic.mychart.android.library.trackmyhealth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitJobScheduler;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberUtil;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment for displaying the detail of a flowsheet.
 */
public class FlowsheetDetailFragment extends MyChartFragment implements GraphView.TrendToggleListener {

    /**
     * Argument key, prefixed with the class name so it cannot collide with other fragments'
     * argument keys.
     */
    private static final String EXTRA_FLOWSHEET = FlowsheetDetailFragment.class.getName() + "#EXTRA_FLOWSHEET";
    /**
     * Joined with PreferencesStore.buildKeyPrefix() in notShowAgainKey to form the preference that
     * suppresses the incomplete-load dialog.
     */
    private static final String KEY_NOT_SHOW_AGAIN = FlowsheetDetailFragment.class.getName() + "#KEY_NOT_SHOW_AGAIN";

    /**
     * Used for both the add-readings and row-detail screens, so a RESULT_OK from either one
     * triggers the same re-render in onActivityResult.
     */
    private static final int ADD_READINGS_REQUEST_CODE = 12345;
    /**
     * Request code for the health-links deep-link screen; its result can update link status and
     * trigger a full reload.
     */
    private static final int GOOGLE_FIT_REQUEST_CODE = 1;

    /**
     * Extras key to indicate if Google Fit sign in should immediately be attempted.
     */
    private static final String EXTRA_TRY_GOOGLE_FIT_SIGN_IN = "extras_google_fit_try_sign_in";

    // The flowsheet whose detail will be shown.
    private Flowsheet flowsheet;

    // True once the rows have been rendered for the first time.
    private final AtomicBoolean isReady = new AtomicBoolean(false);
    /**
     * Taken from the arguments. While true, renderRows opens the health-links screen after
     * binding; launchGoogleFitLinks resets it so this happens only once.
     */
    private boolean tryGoogleFitSignIn;

    /**
     * Counts the requests made in the current chained load; reloadReadings resets it and
     * hasExceededLoadAttempts increments it.
     */
    private int loadAttempts = 0;

    // Maps row ids to their readings
    private final Map<String, FlowsheetRowWithReadings> readingsByRowId = new HashMap<>();
    /**
     * Inflated cell view per row id; buildRows adds an entry here every time it adds one to
     * readingsByRowId, so the two maps share keys.
     */
    private final Map<String, View> cellViewsByRowId = new HashMap<>();

    // Views
    private NestedScrollView scrollView;
    private LinearLayout detailContainer;
    private CoreButton addReadingsButton;
    private CoreButton manageConnectionsButton;
    /**
     * Child fragment that selects the date range; its position is also stored through
     * FlowsheetHelper.
     */
    private DayWeekMonthYearFragment dayWeekMonthYearFragment;
    /**
     * Hidden while a reload runs and revealed by showLoadedContent.
     */
    private View detailRoot;
    private View loadingView;

    /**
     * Created in onCreate only when arguments exist; used for the access prompt and the
     * manage-connections button text.
     */
    private GoogleFitJobScheduler googleFitManager;

    // Locale saving/restoring
    private Locale originalLocale;
    /**
     * Holds the right-to-left flag from onCreate and is passed wherever FlowsheetHelper or
     * DayWeekMonthYear maps the stored position to a range.
     */
    private boolean currentLocale;

    /**
     * For cumulative rows, adds up readings from the start of the list until the first reading on
     * a different day, giving that day's total. For example, values 2 and 3 on one day followed by
     * 5 on an earlier day return 5 formatted. An empty cumulative list yields a formatted 0.
     * Non-cumulative rows show the first reading, so they need at least one reading.
     */
    private String getLastKnownLastReading(FlowsheetRowWithReadings readingData) {
        if (readingData.isCumulative()) {
            double total = 0;
            Date prevDate = null;
            Date currDate;
            for (FlowsheetReading reading : readingData.getReadings()) {
                currDate = reading.getDate();
                // prevDate is null only on the first pass, so the first reading always counts
                // toward the total.
                if (prevDate != null && !DateUtil.isSameDay(prevDate, currDate)) {
                    return NumberUtil.formatNumber(total, readingData.getFormat());
                }

                total += reading.getValue();
                prevDate = currDate;
            }

            return NumberUtil.formatNumber(total, readingData.getFormat());
        } else {
            return readingData.getReadings().get(0).getDisplayValue(true, readingData.getFormat());
        }
    }

    /**
     * Returns false when we have no readings.
     *
     * @param data FlowsheetRowWithReadings object to check
     * @return whether any data exists
     */
    private boolean hasReadings(FlowsheetRowWithReadings data) {
        // Looks at the all-time copy kept in Session rather than the range-filtered readings, so a
        // row whose data lies outside the current range still counts as having readings. A row
        // absent from that map counts as empty.
        FlowsheetRowWithReadings fullReadings = Session.getFlowsheetReadingsFullMap(flowsheet.getId()).get(data.getRowId());
        if (fullReadings == null) {
            return false;
        }
        // A combined blood pressure row has data if either its first or its second series has at
        // least one reading.
        if (data instanceof FlowsheetTwoRowsWithReadings) {
            return !(fullReadings.getReadingCount() <= 0 &&
                    ((FlowsheetTwoRowsWithReadings) fullReadings).getSecondReadingCount() <= 0);
        } else {
            return !(fullReadings.getReadingCount() <= 0);
        }
    }

    /**
     * Reuses a range fragment already attached to the container, such as one restored by the
     * fragment manager, so a second copy is not added; a new one starts at the stored position.
     */
    private void setUpDayWeekMonthYearFragment() {
        // See if the day/week/month/year fragment is already set up
        dayWeekMonthYearFragment = (DayWeekMonthYearFragment) getChildFragmentManager()
                .findFragmentById(R.id.wp_day_week_month_year_layout);
        if (dayWeekMonthYearFragment == null) {
            // If it's not, create it
            dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(FlowsheetHelper.getSelectedPosition(currentLocale), currentLocale));
        }

        // Add the day/week/month/year fragment
        if (!dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.wp_day_week_month_year_layout, dayWeekMonthYearFragment)
                    .commit();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void launchAddReadings() {
        // Flowsheets that need a date ask for one first. The portrait lock on phones and the
        // default locale change made here are undone by restoreOrientationAndLocale.
        if (flowsheet.requiresDateSelection()) {
            // Start in portrait mode.
            if (DeviceUtil.isPhone(getContext())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            Locale.setDefault(LocaleUtil.getAppLocale());

            DatePickerFragment datePickerFragment = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
            datePickerFragment.setTitleText(flowsheet.getName());
            datePickerFragment.setInstructionText(getString(R.string.wp_flowsheet_select_date_instruction));
            datePickerFragment.setPositiveButtonText(getString(R.string.wp_flowsheet_select_date_for_add_readings));
            datePickerFragment.setNegativeButtonText(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
            datePickerFragment.show(getChildFragmentManager(), "FlowsheetDetailFragment#launchAddReadings");
        } else {
            // No date needed, so the add-readings screen opens directly; its result comes back
            // through onActivityResult.
            startActivityForResult(AddFlowsheetReadingsActivity.makeIntent(getContext(), flowsheet), ADD_READINGS_REQUEST_CODE);
        }
    }

    /**
     * Opens the health-links deep link with a trySignIn query set from the argument. The flag is
     * cleared before starting so the next renderRows does not open the screen again.
     */
    private void launchGoogleFitLinks(boolean tryGoogleFitSignIn) {
        HashMap<String, String> queries = new HashMap<>();
        queries.put("trySignIn", Boolean.toString(tryGoogleFitSignIn));
        Intent intent = DeepLinkHandler.getDeepLinkIntent(DeepLinkHandler.buildUrl("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, queries), getContext());
        this.tryGoogleFitSignIn = false;
        startActivityForResult(intent, GOOGLE_FIT_REQUEST_CODE);
    }

    /**
     * Will recursively download all readings from the given start date.
     *
     * @param startDate start of loading window
     */
    private void reloadReadings(Date startDate, final Date endDate) {
        // A fresh load gets its full set of attempts regardless of earlier loads.
        loadAttempts = 0;
        loadReadings(startDate, endDate, new LinkedList<>());
    }

    /**
     * Each successful page is inserted at the front of the shared list, then the loader is called
     * again with the same start and the response's next end date. Pages fetched later therefore
     * sit before pages fetched earlier. The attempt check runs on every call, so at most five
     * requests are made before partial results are stored and the user is told the load is
     * incomplete.
     */
    private void loadReadings(final Date startDate, final Date endDate, final List<FlowsheetReading> readings) {
        if (hasExceededLoadAttempts()) {
            // Partial readings are still cached in Session so the screen can render what did
            // arrive.
            Session.setFlowsheetReadings(flowsheet.getId(), new ArrayList<>(readings));

            showLoadedContent();

            // endDate here is the next end date from the last response, the point before which
            // readings were not fetched, and it is shown in the message.
            showIncompleteLoadDialog(endDate);
            return;
        }

        FlowsheetLoader.ReadingsCallback callback = new FlowsheetLoader.ReadingsCallback() {
            @Override
            public void onSuccess(GetReadingsResponse response) {
                readings.addAll(0, response.getReadings());

                Date modEndDate = response.getNextEndDate();
                // Another page is requested only when the server reports more readings and
                // supplies the end date to continue from.
                boolean canCallAgain = response.hasMoreReadings() && modEndDate != null;
                if (canCallAgain) {
                    loadReadings(startDate, modEndDate, readings);
                } else {
                    // We've finished loading.
                    Session.setFlowsheetReadings(flowsheet.getId(), new ArrayList<>(readings));

                    showLoadedContent();

                    // Make sure we ask to read their data.
                    requestGoogleFitAccess();
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                // Nothing is stored in Session on failure; the rest is left to the inherited
                // onWebServiceTaskFailed.
                onWebServiceTaskFailed(error, true);
            }
        };

        FlowsheetLoader.loadReadings(flowsheet.getId(), startDate, endDate, callback);
    }

    /**
     * Stores the flowsheet and the sign-in flag as arguments, which onCreate reads back so they
     * survive recreation.
     */
    public static FlowsheetDetailFragment newInstance(Flowsheet flowsheet, boolean tryGoogleFitSignIn) {
        FlowsheetDetailFragment fragment = new FlowsheetDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        args.putBoolean(EXTRA_TRY_GOOGLE_FIT_SIGN_IN, tryGoogleFitSignIn);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needs buildRows to have run, because renderAll binds only the cells that buildRows created.
     */
    private void showLoadedContent() {
        loadingView.setVisibility(View.GONE);
        updateButtonVisibility();
        detailRoot.setVisibility(View.VISIBLE);
        renderAll();
    }

    /**
     * Returns at once when the suppress flag is set. onPositiveClick stores that flag so later
     * incomplete loads skip the dialog, while onNegativeClick leaves it unset.
     */
    private void showIncompleteLoadDialog(Date endDate) {
        if (PreferencesStore.getBoolean(notShowAgainKey(), false)) {
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        String message = getString(R.string.wp_flowsheet_incomplete_load_message, DateUtil.formatDate(getContext(), endDate, DateUtil.DateFormatType.MEDIUM));
        String button1 = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String button2 = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        DialogHelper.showTwoButtonDialog(getContext(), title, message, button1, button2, new DialogHelper.DialogCallback2() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                PreferencesStore.putBoolean(notShowAgainKey(), true);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                //No action
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each dismissal, whichever button closed the dialog, asks about Google Fit
                // access.
                requestGoogleFitAccess();
            }
        });
    }

    /**
     * Clears text left from an earlier render, since updateContentDescription reads these views to
     * decide what to announce.
     */
    private void clearLastReadingViews(TextView readingTextView, TextView readingTextView2, TextView unitTextView) {
        readingTextView.setText("");
        readingTextView2.setText("");
        unitTextView.setText("");
    }

    /**
     * Builds the description from the text already shown in the cell, so it must run after the
     * reading values or empty message are bound.
     */
    private void updateContentDescription(View v, FlowsheetRowWithReadings readings, boolean isTrendGraphShown) {
        String contentDescription;
        TextView nameTextView = v.findViewById(R.id.wp_flowsheet_detail_name);
        TextView readingTextView = v.findViewById(R.id.wp_flowsheet_detail_last_reading);
        TextView readingTextView2 = v.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        GraphView graphView = v.findViewById(R.id.wp_flowsheet_graph);
        String units = ((TextView) v.findViewById(R.id.wp_flowsheet_detail_unit)).getText().toString();

        String name = nameTextView.getText().toString();

        // Requires some reading text and a visible first reading view. A non-blood-pressure row
        // with the trend graph open hides that view, so it falls through to the insulin, glucose
        // or no-reading cases.
        if ((!(StringHelper.isEmpty(readingTextView.getText().toString())) || !(StringHelper.isEmpty(readingTextView2.getText().toString()))) && !(readingTextView.getVisibility() == View.GONE)) {
            // Non-empty second text means a blood pressure row, announced as a pair of values.
            if (!(StringHelper.isEmpty(readingTextView2.getText().toString()))) {
                String reading = getString(R.string.wp_shared_bp_accessibility_text, readingTextView.getText().toString(), readingTextView2.getText().toString());
                contentDescription = getString(R.string.wp_trackmyhealth_acc_row_summary, name, reading, units);
            } else {
                contentDescription = getString(R.string.wp_trackmyhealth_acc_row_summary, name, readingTextView.getText().toString(), units);
            }

            // Matches bindRow, which shows the abnormal trend marker under the same condition.
            if (graphView.hasDataPoints() && !(readings instanceof FlowsheetInsulinRowWithReadings)) {
                contentDescription += "\n" + getString(R.string.wp_flowsheet_abnormal_summary_accessibility_text);
            }

        } else if (readings instanceof FlowsheetInsulinRowWithReadings && !StringHelper.isEmpty(units)) {
            contentDescription = getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, name, units);
        } else if (FlowsheetDataType.toDataType(readings.getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE && isTrendGraphShown && !StringHelper.isEmpty(units)) {
            contentDescription = getString(R.string.wp_flowsheet_summary_daily_or_trends_accessibility_text, name, units);
        } else {
            contentDescription = getString(R.string.wp_trackmyhealth_acc_row_summary_no_reading, name);
        }

        v.setContentDescription(contentDescription);
    }

    /**
     * renderRows(null) first rebuilds the all-time copy and then renders the selected range.
     * isReady is set only afterwards, so range selections made during loading are stored but not
     * rendered.
     */
    private void renderAll() {
        renderRows(null);
        isReady.set(true);
    }

    /**
     * Only blood glucose rows outside the DAY range get help. The listener goes on the icon, the
     * reading area and the units, so a tap on any of them opens the same info dialog; otherwise
     * the icon is hidden.
     */
    private void bindHelpIcon(final FlowsheetRowWithReadings readings, ImageView helpTextIcon, View rowView, TextView unitView) {
        View.OnClickListener helpTextClickListener = null;

        if (FlowsheetDataType.toDataType(readings.getDataType()) == FlowsheetDataType.BLOOD_GLUCOSE) {
            if (DayWeekMonthYear.get(FlowsheetHelper.getSelectedPosition(currentLocale), currentLocale) != DayWeekMonthYear.DAY) {
                helpTextClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showInfoDialog(getContext(), readings.getDisplayName(), getString(R.string.wp_trackmyhealth_glucose_graph_help_text));
                    }
                };
            }
        }

        if (helpTextClickListener != null) {
            helpTextIcon.setVisibility(View.VISIBLE);
            helpTextIcon.setOnClickListener(helpTextClickListener);

            rowView.setOnClickListener(helpTextClickListener);
            unitView.setOnClickListener(helpTextClickListener);
        } else {
            helpTextIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the row's first reading, or a DummyReading placeholder when the row has none, and sets
     * units and the abnormal marker. For blood pressure each side is shown only when its date is
     * at least as late as the other side's. Other rows hide the value while the trend graph is
     * open or for insulin.
     */
    private void bindReadingValues(final FlowsheetRowWithReadings readings, View lastReadingAbnormal, TextView readingTextView, View slashView, TextView readingTextView2, TextView unitView, GraphView graphView) {
        boolean abnormalValue;
        String dummyString = getString(R.string.wp_flowsheet_dummy_reading);

        // Set the reading if there is one.
        FlowsheetReading reading =
                (readings.getReadingCount() == 0) ? new DummyReading(dummyString) : readings.getReadings().get(0);
        boolean isAbnormal = reading.isAbnormal();

        if (readings instanceof FlowsheetTwoRowsWithReadings) { // BP row
            FlowsheetTwoRowsWithReadings bpReadings = (FlowsheetTwoRowsWithReadings) readings;
            FlowsheetReading reading2 = (bpReadings.getSecondReadingCount() == 0) ? new DummyReading(dummyString) : bpReadings.getSecondReadings().get(0);
            // The pair is marked abnormal even when the abnormal side is the one replaced by a
            // placeholder.
            abnormalValue = isAbnormal || reading2.isAbnormal(); // Two Rows are flagged abnormal if any reading is abnormal
            // A DummyReading gets -1 so any real reading date compares as later. For example,
            // systolic at 10:00 and diastolic at 9:00 show the systolic value with a placeholder
            // for diastolic, while equal times show both values.
            long reading1Date = reading instanceof DummyReading ? -1 : reading.getDate().getTime();
            long reading2Date = reading2 instanceof DummyReading ? -1 : reading2.getDate().getTime();

            // either reading could be dummy
            if (reading1Date >= reading2Date) {
                readingTextView.setText(reading.getDisplayValue(true, readings.getFormat()));
                readingTextView.setTextColor(FlowsheetHelper.getReadingTextColor(getContext(), reading.isAbnormal()));
            } else {
                // Set to the blank without text
                readingTextView.setText(R.string.wp_flowsheet_dummy_reading);
                readingTextView.setTextColor(FlowsheetHelper.getDummyReadingTextColor(getContext()));

            }
            if (reading1Date <= reading2Date) {
                readingTextView2.setText(reading2.getDisplayValue(true, bpReadings.getSecondFormat()));
                readingTextView2.setTextColor(FlowsheetHelper.getReadingTextColor(getContext(), reading2.isAbnormal()));
            } else {
                // Set to the blank without text
                readingTextView2.setText(R.string.wp_flowsheet_dummy_reading);
                readingTextView2.setTextColor(FlowsheetHelper.getDummyReadingTextColor(getContext()));

            }
            readingTextView.setVisibility(View.VISIBLE);
            slashView.setVisibility(View.VISIBLE);
            readingTextView2.setVisibility(View.VISIBLE);
        } else {
            // With the value hidden, no abnormal marker is shown for the last reading.
            if (graphView.isTrendGraphShown() || readings instanceof FlowsheetInsulinRowWithReadings) {
                readingTextView.setVisibility(View.GONE);
                abnormalValue = false;
            } else {
                // Cumulative rows show the first day's total, while the text color follows the
                // first reading's own abnormal flag.
                readingTextView.setText(getLastKnownLastReading(readings));
                readingTextView.setTextColor(FlowsheetHelper.getReadingTextColor(getContext(), reading.isAbnormal()));
                readingTextView.setVisibility(View.VISIBLE);
                abnormalValue = isAbnormal;
            }
            slashView.setVisibility(View.GONE);
            readingTextView2.setVisibility(View.GONE);
        }

        // Use the last known reading units until we hear otherwise.
        String units = readings.getUnits();
        // A combined blood pressure row falls back to the second series' units when the first has
        // none; with no units at all the unit view is hidden.
        if (StringHelper.isEmpty(units) && readings instanceof FlowsheetTwoRowsWithReadings) {
            units = ((FlowsheetTwoRowsWithReadings) readings).getSecondUnits();
        }
        if (!StringHelper.isEmpty(units)) {
            unitView.setText(units);
            unitView.setVisibility(View.VISIBLE);
        } else {
            unitView.setVisibility(View.GONE);
        }

        if (abnormalValue) {
            lastReadingAbnormal.setVisibility(View.VISIBLE);
        } else {
            lastReadingAbnormal.setVisibility(View.GONE);
        }
    }

    /**
     * @param dayWeekMonthYear start date to get readings, or null for all time
     */
    private void renderRows(DayWeekMonthYear dayWeekMonthYear) {
        populateReadings(dayWeekMonthYear);

        if (dayWeekMonthYear == null) {
            renderRows(DayWeekMonthYear.get(FlowsheetHelper.getSelectedPosition(currentLocale), currentLocale));
        } else {
            for (String rowId : readingsByRowId.keySet()) {
                // Every key in readingsByRowId was given a cell in buildRows, so each lookup here
                // finds a view.
                bindRow(cellViewsByRowId.get(rowId), readingsByRowId.get(rowId));
            }

            // After the first complete render, opens the health-links screen if the arguments
            // asked for a sign-in attempt.
            if (tryGoogleFitSignIn) {
                launchGoogleFitLinks(tryGoogleFitSignIn);
            }
        }
    }

    /**
     * Render views for all rows of the flowsheet.
     */
    private void buildRows() {
        boolean hasAdjustedRows = !Session.getFlowsheetAdjustedRows(flowsheet.getId()).isEmpty();

        // First map all of the rows.
        Map<String, FlowsheetRow> rowsById = new HashMap<>();
        for (FlowsheetRow row : flowsheet.getRows()) {
            rowsById.put(row.getId(), row);
        }

        // Organize the rows into groups.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        cellViewsByRowId.clear();
        for (FlowsheetRowGroup group : flowsheet.getRowGroups()) {
            // If there are multiple sections (rows groups), add a section header.
            if (flowsheet.hasMultipleGroups()) {
                // A group marked naked has no usable name, so a generic label is shown instead.
                String name = group.isNakedGroup() ? getString(R.string.wp_flowsheet_naked_group) : group.getName();
                TextView header = (TextView) inflater.inflate(R.layout.wp_section_header_view_holder, detailContainer, false);
                header.setText(name);
                IPETheme theme = ContextProvider.getCurrentTheme();
                if (theme != null) {
                    header.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                }
                detailContainer.addView(header);
                if (!hasAdjustedRows) {
                    Session.addAdjustedRow(flowsheet.getId(), new DummyRowWithReadings(name));
                }
            }

            FlowsheetRowWithReadings row;
            // Pending halves are reset for each group, so a systolic and a diastolic row, or a
            // rapid and a basal insulin row, combine only within the same group.
            FlowsheetRowWithReadings sbpRow = null;
            FlowsheetRowWithReadings dbpRow = null;
            FlowsheetRowWithReadings rapidInsulin = null;
            FlowsheetRowWithReadings basalInsulin = null;

            for (String rowId : group.getRowIds()) {
                row = new FlowsheetRowWithReadings(rowsById.get(rowId));

                // Each half is held until its partner appears. The halves get no cell or map entry
                // of their own; only the combined row does.
                if (flowsheet.isBloodPressure() && (row.isSystolicRow() || row.isDiastolicRow())) {
                    // Once both BP rows have been received, create the combined BP row.
                    if (row.isSystolicRow()) {
                        sbpRow = row;
                    } else {
                        dbpRow = row;
                    }

                    if (sbpRow != null && dbpRow != null) {
                        // Literal key that populateReadings also uses to route systolic and
                        // diastolic readings into this combined row.
                        String id = "52885287";
                        row = new FlowsheetTwoRowsWithReadings(sbpRow, dbpRow, id, getString(R.string.wp_flowsheet_blood_pressure));
                        readingsByRowId.put(row.getRowId(), row);

                        View cellView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, detailContainer, false);
                        cellViewsByRowId.put(row.getRowId(), cellView);
                        detailContainer.addView(cellView);

                        if (!hasAdjustedRows) {
                            Session.addAdjustedRow(flowsheet.getId(), row);
                        }
                    }
                } else if (flowsheet.isInsulin() && (row.isRapidInsulinRow() || row.isBasalInsulinRow())) {
                    // Once both insulin rows have been received, create the combined insulin row.
                    if (row.isRapidInsulinRow()) {
                        rapidInsulin = row;
                    } else {
                        basalInsulin = row;
                    }

                    if (rapidInsulin != null && basalInsulin != null) {
                        // populateReadings looks this combined row up under the key "insulin", so
                        // the row must be stored under that id.
                        row = new FlowsheetInsulinRowWithReadings(rapidInsulin, basalInsulin, getString(R.string.wp_trackmyhealth_insulin_delivery), getString(R.string.wp_trackmyhealth_units));
                        readingsByRowId.put(row.getRowId(), row);

                        View cellView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, detailContainer, false);
                        cellViewsByRowId.put(row.getRowId(), cellView);
                        detailContainer.addView(cellView);

                        if (!hasAdjustedRows) {
                            Session.addAdjustedRow(flowsheet.getId(), row);
                        }
                    }
                } else {
                    readingsByRowId.put(row.getRowId(), row);

                    View cellView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, detailContainer, false);
                    cellViewsByRowId.put(row.getRowId(), cellView);
                    detailContainer.addView(cellView);

                    if (!hasAdjustedRows) {
                        Session.addAdjustedRow(flowsheet.getId(), row);
                    }
                }

            }
        }

        // Adds the spacer only when at least one bottom button will be shown.
        if (flowsheet.canAddReadings() || isGoogleFitLinked()) {
            addBottomSpacer();
        }
    }

    /**
     * Only ever makes the buttons visible; showLoadedContent calls it to restore them after a
     * reload hid them.
     */
    private void updateButtonVisibility() {
        if (flowsheet.canAddReadings()) {
            addReadingsButton.setVisibility(View.VISIBLE);
        }

        if (isGoogleFitLinked()) {
            manageConnectionsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the value area, units and help icon, so the graph's message is the only content in the
     * cell.
     */
    private void showEmptyMessage(String message, GraphView graphView, View rowView, TextView unitTextView, ImageView helpTextIcon) {
        rowView.setVisibility(View.GONE);
        unitTextView.setVisibility(View.GONE);
        helpTextIcon.setVisibility(View.GONE);

        graphView.showMessage(message);
    }

    /**
     * Tapping an empty row that allows adding opens add readings. A row with data, or with data
     * only outside the range, opens the row detail screen under the add-readings request code so
     * RESULT_OK re-renders. EMPTY_NO_DATA matches no case, so taps do nothing.
     */
    private void onDetailClicked(FlowsheetRowWithReadings row, FlowsheetGraphDisplayType displayType) {
        switch (displayType) {
            case EMPTY_TAP_TO_ADD_READINGS:
                launchAddReadings();
                break;
            case DATA_DISPLAYED:
            case EMPTY_NO_DATA_IN_RANGE:
                startActivityForResult(FlowsheetRowDetailActivity.makeIntent(getContext(), flowsheet, row.getRowId()), ADD_READINGS_REQUEST_CODE);
                break;
        }

    }

    private void addBottomSpacer() {
        int spacerSize;
        // With both buttons shown, the add button's vertical margins are removed and space is
        // reserved for two buttons.
        if (flowsheet.canAddReadings() && isGoogleFitLinked()) {
            // Remove the top and bottom margins of the add readings button when two buttons are shown
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addReadingsButton.getLayoutParams();
            params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(), 0);
            addReadingsButton.setLayoutParams(params);

            // Add space for two buttons
            spacerSize = getResources().getDimensionPixelSize(R.dimen.wp_room_for_two_bottom_buttons);
        } else {
            // Add space for one button
            spacerSize = getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button);
        }

        // Add bottom spacing so it doesn't go behind the button.
        TextView spacer = new TextView(getContext());
        // A zero-width, non-focusable spacer only pads the list so the last cell can scroll clear
        // of the bottom buttons.
        spacer.setWidth(0);
        spacer.setHeight(spacerSize);
        spacer.setFocusable(false);
        spacer.setFocusableInTouchMode(false);
        detailContainer.addView(spacer);
    }

    /**
     * Rebinds one cell from its row data. Rows with readings in range get graph data and values;
     * rows with readings only elsewhere show an empty-range message; rows with none show a
     * tap-to-add or plain message. The chosen display type then drives the tap action.
     */
    private void bindRow(View rowView, FlowsheetRowWithReadings row) {
        TextView nameTextView = rowView.findViewById(R.id.wp_flowsheet_detail_name);
        View rowDetailView = rowView.findViewById(R.id.wp_flowsheet_detail_reading);
        TextView readingTextView = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View slashView = rowView.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView readingTextView2 = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView unitTextView = rowView.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graphView = rowView.findViewById(R.id.wp_flowsheet_graph);
        ImageView helpTextIcon = rowView.findViewById(R.id.wp_flowsheet_help_text_icon);
        View lastReadingAbnormal = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);
        View abnormalTrend = rowView.findViewById(R.id.wp_flowsheet_detail_abnormal);

        nameTextView.setText(row.getDisplayName());

        // Cells are rebound on every range change, so the graph's earlier state is cleared first.
        graphView.resetState();
        graphView.trendListener = this;

        FlowsheetGraphDisplayType displayType;
        if (this.hasReadings(row)) {
            DayWeekMonthYear currentDWMY = DayWeekMonthYear.get(FlowsheetHelper.getSelectedPosition(currentLocale), currentLocale);
            if (row.hasReadingsInRange()) {
                rowDetailView.setVisibility(View.VISIBLE);
                // Cumulative rows are forced to a line graph in the YEAR range; in all other
                // ranges the row's own graph type is used.
                if (currentDWMY == DayWeekMonthYear.YEAR && row.isCumulative()) {
                    graphView.setData(row, currentDWMY, GraphView.GraphType.LINE);
                } else {
                    graphView.setData(row, currentDWMY, row.getGraphType());
                }
                bindReadingValues(row, lastReadingAbnormal, readingTextView, slashView, readingTextView2, unitTextView, graphView);

                displayType = FlowsheetGraphDisplayType.DATA_DISPLAYED;
                bindHelpIcon(row, helpTextIcon, rowDetailView, unitTextView);
            } else {
                clearLastReadingViews(readingTextView, readingTextView2, unitTextView);
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading), graphView, rowDetailView, unitTextView, helpTextIcon);

                displayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA_IN_RANGE;
            }

            // The abnormal trend marker follows whether the graph ended up with data points,
            // except for insulin rows.
            if (graphView.hasDataPoints() && !(row instanceof FlowsheetInsulinRowWithReadings)) {
                abnormalTrend.setVisibility(View.VISIBLE);
            } else {
                abnormalTrend.setVisibility(View.GONE);
            }

        } else {
            abnormalTrend.setVisibility(View.GONE); // no readings, so nothing is abnormal

            if (flowsheet.canAddReadings()) {
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading_tap_to_add), graphView, rowDetailView, unitTextView, helpTextIcon);

                displayType = FlowsheetGraphDisplayType.EMPTY_TAP_TO_ADD_READINGS;
            } else {
                // Non-actionable empty detail view
                showEmptyMessage(getString(R.string.wp_flowsheet_empty_reading_nontappable), graphView, rowDetailView, unitTextView, helpTextIcon);

                displayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA;
            }
        }

        // Runs after values or messages are bound, since the description is read from those views.
        updateContentDescription(rowView, row, graphView.isTrendGraphShown());

        // Captured so the listener keeps the display type chosen during this bind.
        final FlowsheetGraphDisplayType clickDisplayType = displayType;
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rView) {
                onDetailClicked(row, clickDisplayType);
            }
        });

        // Replaces the generic click announcement with a label telling screen-reader users the row
        // opens details.
        ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Add a single action to the list of actions.
                CharSequence actionLabel = host.getResources().getText(R.string.wp_trackmyhealth_acc_tap_for_details);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK,
                        actionLabel));
            }
        });
    }

    /**
     * Does nothing when no GoogleFitInfo instance exists; accepting the prompt opens the
     * health-links screen with sign-in requested.
     */
    private void requestGoogleFitAccess() {
        if (!isGoogleFitLinked()) {
            return;
        }

        FlowsheetHelper.promptGoogleFitAccess(getContext(), googleFitManager, new GoogleFitPromptListener() {
            @Override
            public void onDecline() {
                // No action
            }

            @Override
            public void onAccept() {
                launchGoogleFitLinks(true);
            }
        });
    }

    /**
     * Stores copies rather than the live objects, because populateReadings clears the live rows at
     * the start of every render and would otherwise empty the all-time data too.
     */
    private static void copyReadings(Map<String, FlowsheetRowWithReadings> readingsByRowDate, Map<String, FlowsheetRowWithReadings> fullReadingsByRowId) {
        fullReadingsByRowId.clear();
        for (Map.Entry<String, FlowsheetRowWithReadings> row : readingsByRowDate.entrySet()) {
            fullReadingsByRowId.put(row.getKey(), row.getValue().copy());
        }
    }

    /**
     * Empties every row, then walks the cached readings from last to first and routes each one to
     * its row: blood pressure halves to the combined row, rapid and basal insulin to the insulin
     * row, everything else by row id. Session's last-reading dates are updated in place with the
     * first date met for each row id.
     */
    private void populateReadings(DayWeekMonthYear dayWeekMonthYear) {
        // Empty readings first
        for (FlowsheetRowWithReadings readingData : readingsByRowId.values()) {
            readingData.clearReadings();
            if (readingData instanceof FlowsheetTwoRowsWithReadings) {
                ((FlowsheetTwoRowsWithReadings) readingData).clearSecondReadings();
            }
        }

        Map<String, Date> lastResultDates = Session.getFlowsheetLastReadings(flowsheet.getId());
        // Clear the last reading dates when showing all time
        if (dayWeekMonthYear == null) {
            // Cleared only for all time; later range passes add just the ids still missing, so
            // dates from the all-time pass remain.
            lastResultDates.clear();
        }

        boolean isBloodPressureFlowsheet = flowsheet.isBloodPressure();
        boolean isInsulinFlowsheet = flowsheet.isInsulin();

        List<FlowsheetReading> readings = Session.getFlowsheetReadings(flowsheet.getId());

        // Readings not loaded yet leave every row empty.
        if (readings == null) {
            return;
        }

        for (int i = readings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);

            if (dayWeekMonthYear != null) {
                // Readings are walked from the end of the list, so stop at the first one before the range.
                if (reading.getDate().before(dayWeekMonthYear.getStartDate())) {
                    break;
                }
            }
            if (isBloodPressureFlowsheet && reading.isSystolic()) {
                readingsByRowId.get("52885287").addReading(reading);
            } else if (isBloodPressureFlowsheet && reading.isDiastolic()) {
                ((FlowsheetTwoRowsWithReadings) readingsByRowId.get("52885287")).addSecondReading(reading);

            } else if (isInsulinFlowsheet && (reading.isRapidInsulin() || reading.isBasalInsulin())) {
                readingsByRowId.get("insulin").addReading(reading);
            } else {
                readingsByRowId.get(reading.getRowId()).addReading(reading);
            }

            // Because the walk runs from the end of the list, the date kept is the first one met
            // for each row id on that backward walk.
            if (!lastResultDates.containsKey(reading.getRowId())) {
                lastResultDates.put(reading.getRowId(), reading.getDate());
            }
        }

        // Keep a copy of the full readings when showing all time
        if (dayWeekMonthYear == null) {
            // The all-time pass refreshes the map that hasReadings checks.
            Map<String, FlowsheetRowWithReadings> fullReadings = Session.getFlowsheetReadingsFullMap(flowsheet.getId());
            copyReadings(readingsByRowId, fullReadings);
        }

        // The range is passed on to the combined insulin row, as null for all time.
        if (flowsheet.isInsulin()) {
            ((FlowsheetInsulinRowWithReadings) readingsByRowId.get("insulin")).applyDateRange(dayWeekMonthYear);
        }
    }

    /**
     * Undoes the portrait lock and default-locale change made by launchAddReadings, restoring the
     * locale captured in onCreate.
     */
    public void restoreOrientationAndLocale() {
        // Restore user's preference and Locale.
        if (DeviceUtil.isPhone(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        Locale.setDefault(originalLocale);
    }

    /**
     * The position is saved even before the first render, so that render uses the latest
     * selection.
     */
    public void onDayWeekMonthYearSelected(DayWeekMonthYear dayWeekMonthYear) {
        FlowsheetHelper.setSelectedPosition(dayWeekMonthYear.getPosition(currentLocale));

        // Render only once first load is complete.
        if (!isReady.get()) {
            return;
        }

        renderRows(dayWeekMonthYear);
    }

    @Override
    public void onTrendToggled(boolean isOpened, String rowId) {
        View rowView = cellViewsByRowId.get(rowId);
        FlowsheetRowWithReadings readings = readingsByRowId.get(rowId);
        if (rowView == null || readings == null) {
            return;
        }

        TextView readingTextView = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading);
        View slashView = rowView.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView readingTextView2 = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView unitTextView = rowView.findViewById(R.id.wp_flowsheet_detail_unit);
        GraphView graphView = rowView.findViewById(R.id.wp_flowsheet_graph);
        View lastReadingAbnormal = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading_abnormal);

        bindReadingValues(readings, lastReadingAbnormal, readingTextView, slashView, readingTextView2, unitTextView, graphView);

        updateContentDescription(rowView, readings, isOpened);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_READINGS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Set the date to the current one  in view.
                if (dayWeekMonthYearFragment != null && dayWeekMonthYearFragment.isAdded()) {
                    int position = FlowsheetHelper.getSelectedPosition(currentLocale);
                    dayWeekMonthYearFragment.setSelectedPosition(position);
                }
                renderAll();
            }
        } else if (requestCode == GOOGLE_FIT_REQUEST_CODE) {
            GoogleFitInfo googleFitInfo = GoogleFitInfo.getInstance();
            // Without a GoogleFitInfo instance the health-links result is ignored.
            if (googleFitInfo == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                boolean reloadData = data.getBooleanExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false);
                ArrayList otherConnections = data.getParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS");
                if (otherConnections != null) {
                    googleFitInfo.setOtherConnections(otherConnections);
                }

                int statusCode = data.getIntExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0);
                // Zero leaves the settings unchanged; a positive code marks the link linked and
                // authorized, and a negative one marks it neither.
                if (statusCode != 0) {
                    googleFitInfo.getSettings().setLinked(statusCode > 0);
                    googleFitInfo.getSettings().setAuthorized(statusCode > 0);
                }
                // The button is refreshed while hidden and shown again at once unless a reload
                // follows, in which case showLoadedContent brings it back once the reload is done.
                manageConnectionsButton.setVisibility(View.GONE);
                manageConnectionsButton.setText(FlowsheetHelper.getManageConnectionsText(googleFitManager));
                if (!reloadData) {
                    // We aren't reloading data, so we need to show the button again.
                    manageConnectionsButton.setVisibility(View.VISIBLE);
                }

                if (reloadData) {
                    // Hides content and shows the spinner, then reloads from the minimum date to
                    // the end of today, the same window as the first load.
                    detailRoot.setVisibility(View.INVISIBLE);
                    addReadingsButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);

                    Date endDate = DateUtil.getEndOfDay(new Date());
                    Date startDate = DateUtil.getMinimumDate();
                    reloadReadings(startDate, endDate);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            flowsheet = args.getParcelable(EXTRA_FLOWSHEET);

            tryGoogleFitSignIn = args.getBoolean(EXTRA_TRY_GOOGLE_FIT_SIGN_IN, false);

            googleFitManager = new GoogleFitJobScheduler(getContext());
        }

        // Save the original locale so it can be restored later.
        originalLocale = Locale.getDefault();
        currentLocale = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);

        // Get view references
        detailRoot = view.findViewById(R.id.wp_flowsheet_detail_root);
        scrollView = view.findViewById(R.id.wp_flowsheet_detail_scroll_view);
        detailContainer = view.findViewById(R.id.wp_flowsheet_detail_view);
        loadingView = view.findViewById(R.id.wp_loading_dialog);

        // Set up add readings button
        addReadingsButton = view.findViewById(R.id.wp_add_readings);
        if (flowsheet.canAddReadings()) {
            addReadingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchAddReadings();
                }
            });
            addReadingsButton.setScrollView(scrollView);
        }
        addReadingsButton.setContentDescription(getString(R.string.wp_trackmyhealth_acc_add_readings_btn, flowsheet.getName()));

        manageConnectionsButton = view.findViewById(R.id.wp_manage_connections);
        if (isGoogleFitLinked()) {
            manageConnectionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGoogleFitLinks(tryGoogleFitSignIn);
                }
            });
            manageConnectionsButton.setScrollView(scrollView);
            manageConnectionsButton.setText(FlowsheetHelper.getManageConnectionsText(googleFitManager));
        }

        setUpDayWeekMonthYearFragment();

        // Apply theme colors
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        buildRows();

        if (Session.getFlowsheetReadings(flowsheet.getId()) == null) {
            Date endDate = DateUtil.getEndOfDay(new Date());
            Date startDate = DateUtil.getMinimumDate();
            reloadReadings(startDate, endDate);
        } else {
            showLoadedContent();
        }
    }

    /**
     * Combines PreferencesStore.buildKeyPrefix() with the class-scoped key.
     */
    private String notShowAgainKey() {
        return PreferencesStore.buildKeyPrefix() + FlowsheetDetailFragment.KEY_NOT_SHOW_AGAIN;
    }

    /**
     * Google Fit counts as linked whenever the GoogleFitInfo singleton exists.
     */
    private boolean isGoogleFitLinked() {
        return GoogleFitInfo.getInstance() != null;
    }

    // Gives up once five load attempts have been made.
    private boolean hasExceededLoadAttempts() {
        return loadAttempts++ >= 5;
    }

    /**
     * Adding readings for a given date is handled by FlowsheetHelper, with this fragment passed as
     * the caller.
     */
    public void refreshForDate(Date date) {
        FlowsheetHelper.addReadingsForDate(this, flowsheet, date);
    }
}
