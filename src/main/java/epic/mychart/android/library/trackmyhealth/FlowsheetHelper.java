/*
 * Gathers static helpers shared by the Track My Health screens: the remembered tab selection,
 * reading text colors, the one-time Google Fit prompt, launching the add readings screen for a
 * date and picking the latest reading of each row from the session.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitJobScheduler;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shared pieces of the Track My Health screens.
 */
final class FlowsheetHelper {
    private static final String KEY_SELECTED_POSITION = "epic.mychart.android.library.trackmyhealth.FlowsheetHelper#selectedPosition";
    private static final String KEY_GOOGLE_FIT_PROMPTED = "epic.mychart.android.library.trackmyhealth.FlowsheetHelper#googleFitPrompted";

    private FlowsheetHelper() {
    }

    /** The day/week/month/year tab last picked. */
    static int getSelectedPosition(boolean rightToLeft) {
        // Falls back to the week tab, whose position depends on the layout direction. This key is
        // not prefixed with PreferencesStore.buildKeyPrefix as the Google Fit key is.
        return PreferencesStore.getInt(KEY_SELECTED_POSITION, DayWeekMonthYear.WEEK.getPosition(rightToLeft));
    }

    static void setSelectedPosition(int position) {
        PreferencesStore.putInt(KEY_SELECTED_POSITION, position);
    }

    static int getReadingTextColor(Context context, boolean abnormal) {
        // Abnormal readings are dark red, others black.
        return ContextCompat.getColor(context, abnormal ? android.R.color.holo_red_dark : android.R.color.black);
    }

    static int getDummyReadingTextColor(Context context) {
        return ContextCompat.getColor(context, android.R.color.darker_gray);
    }

    /** The text of the button that opens the Google Fit connections. */
    static int getManageConnectionsText(GoogleFitJobScheduler scheduler) {
        // Linked accounts get the Google Fit name, others the sign-in text.
        return scheduler.isLinkedForCurrentUser() ? R.string.wp_google_fit_name : R.string.wp_sign_in_with_google;
    }

    /**
     * Asks once per account whether to read the patient's Google Fit data, while Google Fit is offered
     * and not linked.
     */
    static void promptGoogleFitAccess(Context context, GoogleFitJobScheduler scheduler, final GoogleFitPromptListener listener) {
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        // Prefixed by PreferencesStore.buildKeyPrefix, unlike the tab key, so each prefix keeps
        // its own prompted flag.
        final String key = PreferencesStore.buildKeyPrefix() + KEY_GOOGLE_FIT_PROMPTED;
        // Returns silently when Google Fit info is absent or disabled, the account is already
        // linked, or the prompt was shown before.
        if (info == null || !info.isEnabled() || scheduler.isLinkedForCurrentUser() || PreferencesStore.getBoolean(key, false)) {
            return;
        }
        // Marked before the dialog shows, so a cancel or dismissal still counts and the prompt
        // never appears again for this key.
        PreferencesStore.putBoolean(key, true);
        String appName = MyChartManager.getApplicationName(context);
        DialogHelper.showConfirmDialog(context, context.getString(R.string.wp_google_fit_name),
                context.getString(R.string.wp_connect_to_google_fit_help_text_off, appName),
                context.getString(R.string.wp_sign_in_with_google), context.getString(android.R.string.cancel),
                new DialogHelper.DialogCallback2() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        listener.onAccept();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        listener.onDecline();
                    }

                    // Dismissing without a button reaches neither listener method.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    /** Opens the add readings screen for the date picked. */
    static void addReadingsForDate(FlowsheetDetailFragment fragment, Flowsheet flowsheet, Date date) {
        // The date travels as epoch milliseconds under EXTRA_DATE, and the result comes back to
        // the fragment with request code 12345. A null date fails here.
        fragment.startActivityForResult(AddFlowsheetReadingsActivity.makeIntent(fragment.getContext(), flowsheet)
                .putExtra(AddFlowsheetReadingsActivity.EXTRA_DATE, date.getTime()), 12345);
    }

    /** The newest reading of each row of the flowsheet, by row id. */
    static HashMap<String, FlowsheetReading> getReadingInformation(Flowsheet flowsheet, String rowId) {
        HashMap<String, FlowsheetReading> latest = new HashMap<>();
        List<FlowsheetReading> readings = Session.getFlowsheetReadings(flowsheet.getId());
        // No readings in the session give an empty map.
        if (readings != null) {
            for (FlowsheetReading reading : readings) {
                FlowsheetReading known = latest.get(reading.getRowId());
                // Replaces only with a strictly newer reading, so with equal dates the one met
                // first stays; e.g. a row read at 9:00 and then at 8:00 keeps the 9:00 reading.
                if (known == null || known.getDate().before(reading.getDate())) {
                    latest.put(reading.getRowId(), reading);
                }
            }
        }
        return latest;
    }
}
