/*
 * Runs one Google Fit sync per scheduled job. It reads the link, token and row settings from the
 * job extras, decodes the units string and builds a list of row names, then starts
 * GoogleFitSyncTask. When readings come back they are uploaded with GoogleFitReadingsUploader,
 * page tokens are saved only on success, the outcome is logged and jobFinished is called; with no
 * readings the job just finishes.
 */
package epic.mychart.android.library.googlefit;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The periodic job scheduled by {@link GoogleFitJobScheduler}: fetches new readings from Google Fit
 * and uploads them to the server the link was made with.
 */
public class GoogleFitSyncService extends JobService {
    /**
     * Prefix shared by every extras key read below; whatever scheduled the job must write the same
     * full keys.
     */
    private static final String KEY = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#";

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        final String serverUrl = extras.getString(KEY + "serverurl", "");
        final String linkedId = extras.getString(KEY + "linkedid", "");
        final String orgId = extras.getString(KEY + "orgid", "");
        // Stored as an int; a missing value defaults to 1, so Wi-Fi-only is on unless 0 was saved.
        final boolean wifiOnly = extras.getInt(KEY + "wifionly", 1) != 0;
        final int[] rows = extras.getIntArray(KEY + "enabledrows");
        // Returning false tells the system the job is already done, so nothing runs when the link
        // id is empty or no rows were saved.
        if (StringHelper.isNullOrEmpty(linkedId) || rows == null) {
            return false;
        }

        // Units are stored as "rowId:unit:rowId:unit..."
        Map<Integer, String> units = new HashMap<>();
        String[] unitParts = extras.getString(KEY + "unit", "").split(":");
        // The i + 1 < length test keeps pairs whole: "5:kg:7:cm" gives {5=kg, 7=cm}, a trailing
        // odd piece is dropped, and an empty string splits into one piece and gives no units.
        for (int i = 0; i + 1 < unitParts.length; i += 2) {
            units.put(StringHelper.parseIntOrDefault(unitParts[i], 0), unitParts[i + 1]);
        }

        final StringBuilder rowNames = new StringBuilder();
        for (int row : rows) {
            // Joins data type names with ", " and no leading separator, e.g. two rows mapping to
            // STEP_COUNT and WEIGHT give "STEP_COUNT, WEIGHT".
            rowNames.append(rowNames.length() == 0 ? "" : ", ").append(FlowsheetDataType.toDataType(row).name());
        }

        new GoogleFitSyncTask(this, orgId, linkedId, extras.getString(KEY + "refreshtoken", ""),
                extras.getString(KEY + "clientid", ""), extras.getString(KEY + "clientsecret", ""),
                extras.getInt(KEY + "maxsyncdays", 0), rows, units, params.getNetwork(),
                new GoogleFitSyncTask.SyncCallback() {
                    @Override
                    public void onNoReadings() {
                        jobFinished(params, false);
                    }

                    @Override
                    public void onReadingsLoaded(List<FlowsheetReading> readings, final Map<Integer, String> nextPageTokens) {
                        GoogleFitReadingsUploader.upload(serverUrl, DeviceStore.getAuthToken(), linkedId, readings, wifiOnly,
                                rowNames.toString(), false, new GoogleFitReadingsUploader.UploadCallback() {
                                    @Override
                                    public void onUploadComplete(GoogleFitSyncResult result) {
                                        if (result == GoogleFitSyncResult.SUCCESS) {
                                            // Page tokens are saved only after a successful
                                            // upload; on any other result the stored tokens stay
                                            // as they were.
                                            for (Map.Entry<Integer, String> token : nextPageTokens.entrySet()) {
                                                GoogleFitPageTokens.savePageToken(linkedId, token.getKey(), token.getValue());
                                            }
                                            GoogleFitLogger.notifySyncSuccessWithData(GoogleFitSyncService.this, orgId);
                                        } else if (result == GoogleFitSyncResult.DISCONNECTED) {
                                            GoogleFitLogger.notifyEpicFileDisconnected(GoogleFitSyncService.this, orgId);
                                        } else {
                                            GoogleFitLogger.notifyEpicFileFailed(GoogleFitSyncService.this, orgId);
                                        }
                                        // Only TIMEOUT asks the scheduler to reschedule;
                                        // DISCONNECTED and FAILED finish without a retry.
                                        jobFinished(params, result == GoogleFitSyncResult.TIMEOUT);
                                    }
                                });
                    }
                }).execute();
        // True means the work continues on other threads and jobFinished must be called later; the
        // callbacks above call it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job when it is stopped before
        // finishing.
        return true;
    }
}
