package epic.mychart.android.library.googlefit;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.Session;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class to schedule a Google Fit sync job.
 */
public final class GoogleFitJobScheduler {
    // Keys for the persisted info needed for syncing.
    private static final String EXTRA_LINKED_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid";
    private static final String EXTRA_REFRESH_TOKEN = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken";
    private static final String EXTRA_SERVER_URL = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl";
    private static final String EXTRA_WIFI_ONLY = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly";
    private static final String EXTRA_ENABLED_ROWS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows";
    private static final String EXTRA_DISABLED_ROWS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows";
    private static final String EXTRA_ORG_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid";
    private static final String EXTRA_WPR_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid";

    // Id of job to check on.
    static final int jobId = 993314966;

    private Context context;
    private final JobScheduler jobScheduler;

    /**
     * Every lookup scans the pending jobs for jobId, so this class tracks at most one sync job for
     * the app.
     */
    public GoogleFitJobScheduler(Context context) {
        this.context = context;
        this.jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Will attempt to update the server url stored in the GoogleFitJobScheduler's PersistableBundle.
     *
     * @param context Context to be used to make the GoogleFitJobScheduler
     * @param orgId Updated OrganizationId to store in the PersistableBundle if there is an old one
     * @param serverUrl Updated serverUrl to store in the PersistableBundle if there is an old one
     */
    public static void updateServerUrl(Context context, final String orgId, final String serverUrl) {
        // Nothing changes when either value is empty, when no job is pending, or when the pending
        // job belongs to another org id.
        if (StringUtils.isNullOrEmpty(orgId) || StringUtils.isNullOrEmpty(serverUrl)) {
            return;
        }

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() == jobId) {
                PersistableBundle bundle = info.getExtras();
                String oldOrgId = bundle.getString(EXTRA_ORG_ID, "");
                String oldServerUrl = bundle.getString(EXTRA_SERVER_URL, "");

                // This is an exact match, unlike the prefix match in isScheduledFor.
                if (oldOrgId.equals(orgId)) {
                    // If the saved ServerURL differs for the same OrgId, then update ServerURL
                    if (!oldServerUrl.equals(serverUrl)) {
                        // Rescheduling keeps the Wi-Fi setting and all other extras and changes
                        // only the server URL. isWifiOnly() gives true when the job is not linked
                        // for the current user.
                        GoogleFitJobScheduler scheduler = new GoogleFitJobScheduler(context);
                        bundle.putString(EXTRA_SERVER_URL, serverUrl);
                        boolean useWifiOnly = scheduler.isWifiOnly();
                        scheduler.schedule(useWifiOnly, bundle);
                    }
                } else {
                    // We have a different org id than expected from registration.
                    return;
                }
                // Only the first job with jobId is considered.
                break;
            }
        }
    }

    /**
     * Gets the string for the given key from the currently scheduled job's persisted info.
     * This is so the UI does not need to look this information up from backing storage again.
     * Will return an empty string if no job is currently scheduled.
     *
     * @param key Key for the String.
     *
     * @return String for the given key.
     */
    private String getExtraString(String key) {
        // If there is not currently a link for this user then there is no extra data
        if (!isLinkedForCurrentUser()) {
            // Also gives an empty string when the pending job belongs to another user, not only
            // when no job is pending.
            return "";
        }

        String extra = "";
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        for (JobInfo info : jobs) {
            if (info.getId() == jobId) {
                PersistableBundle bundle = info.getExtras();
                extra = bundle.getString(key, "");
                break;
            }
        }

        return extra;
    }

    /**
     * Gets the lists of rows for the given key in the currently scheduled job's persisted info.
     *
     * @param isEnabled To get enabled or disabled rows.
     * @return Gets the rows of the specified key.
     */
    private int[] getRowIds(boolean isEnabled) {
        if (!this.isLinkedForCurrentUser()) { return null; }

        String key = (isEnabled) ? EXTRA_ENABLED_ROWS : EXTRA_DISABLED_ROWS;
        int[] ids = null;
        List<JobInfo> jobs = this.jobScheduler.getAllPendingJobs();
        for (JobInfo info : jobs) {
            if (info.getId() == jobId) {
                PersistableBundle bundle = info.getExtras();
                ids = bundle.getIntArray(key);

                // A missing key and an empty array both give null, so callers see a single "no
                // rows" value.
                if (ids == null || ids.length == 0) {
                    ids = null;
                }

                break;
            }
        }

        return ids;
    }

    /**
     * Compares one organization id to another, ignoring anything from the first dash on in either id.
     *
     * @param scheduledOrgId org id saved in a scheduled job
     * @param constOrgId current org id
     * @return True if the parts before the dash of scheduledOrgId and constOrgId match.
     */
    private boolean sameOrgPrefix(String scheduledOrgId, String constOrgId) {
        // If the org id has a dash, strip it and everything after it
        int dashConstOrgId = constOrgId.indexOf('-');
        // For example, "ABC-1" and "ABC-7" match, and "ABC" matches "ABC-2", but "AB" and "ABC" do
        // not. Neither id may be null.
        int dashScheduledOrgId = scheduledOrgId.indexOf('-');

        if (dashConstOrgId > -1) {
            constOrgId = constOrgId.substring(0, dashConstOrgId);
        }

        if (dashScheduledOrgId > -1) {
            scheduledOrgId = scheduledOrgId.substring(0, dashScheduledOrgId);
        }

        return scheduledOrgId.equals(constOrgId);
    }

    /**
     * Stops the sync job.
     */
    public void unlink() {
        // This is read before cancelling, because getLinkedId() reads the pending job's extras and
        // would return an empty string once the job is gone.
        String linkedId = this.getLinkedId();
        if (this.isScheduled()) {
            this.jobScheduler.cancel(jobId);
        }

        // Runs even when no job was pending.
        DeviceStore.onGoogleFitUnlinked(linkedId);
    }

    /**
     * Finds out if there is a scheduled sync job already.
     *
     * @return true if there is a scheduled job.
     */
    public boolean isScheduled() {
        boolean scheduled = false;
        List<JobInfo> jobs = this.jobScheduler.getAllPendingJobs();
        for (JobInfo info : jobs) {
            if (info.getId() == jobId) {
                scheduled = true;
                break;
            }
        }

        return scheduled;
    }

    /**
     * Org ids match on the part before the first dash, while the linked user id must match
     * exactly.
     */
    public boolean isScheduledFor(String orgId, String linkedUserId) {
        boolean scheduled = false;
        List<JobInfo> jobs = this.jobScheduler.getAllPendingJobs();
        for (JobInfo info : jobs) {
            if (info.getId() == jobId) {
                PersistableBundle bundle = info.getExtras();
                String jobOrgId = bundle.getString(EXTRA_ORG_ID, "");
                String jobLinkedId = bundle.getString(EXTRA_WPR_ID, "");

                if (sameOrgPrefix(jobOrgId, orgId) && jobLinkedId.equals(linkedUserId)) {
                    scheduled = true;
                    break;
                }
            }
        }

        return scheduled;
    }

    boolean isWifiOnly() {
        // Defaults to Wi-Fi only when the job is not linked for the current user or the flag is
        // absent. Any nonzero stored value means Wi-Fi only.
        if (!this.isLinkedForCurrentUser()) { return true; }

        boolean useWifiOnly = true;
        List<JobInfo> jobs = this.jobScheduler.getAllPendingJobs();
        for (JobInfo info : jobs) {
            if (info.getId() == jobId) {
                PersistableBundle bundle = info.getExtras();
                int wifiOnlyStatus = bundle.getInt(EXTRA_WIFI_ONLY, 1);
                useWifiOnly = wifiOnlyStatus != 0;
                break;
            }
        }

        return useWifiOnly;
    }

    /**
     * Schedules the sync job.
     *
     * @param useWifiOnly If the sync should only be done on wifi.
     * @param extras Persistent info to be used by the job.
     */
    void schedule(boolean useWifiOnly, PersistableBundle extras) {
        // Runs GoogleFitSyncService every 30 minutes. setPersisted keeps the job across reboots,
        // which requires the RECEIVE_BOOT_COMPLETED permission.
        ComponentName component = new ComponentName(this.context, GoogleFitSyncService.class);
        JobInfo info = new JobInfo.Builder(jobId, component)
                .setRequiredNetworkType(getNetworkType(useWifiOnly))
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(30))
                .setExtras(extras)
                .build();

        // Unschedule the current job before scheduling the new one.
        if (this.isScheduled()) {
            this.jobScheduler.cancel(jobId);
        }

        this.jobScheduler.schedule(info);
    }

    /**
     * Wi-Fi only is expressed as an unmetered network requirement, so any unmetered network
     * satisfies it.
     */
    private int getNetworkType(boolean useWifiOnly) {
        return (useWifiOnly) ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;
    }

    /*****************************************
     * Public facing and documented methods. *
     *****************************************/

    /**
     * Gets the rows that are not being refreshed for data.
     *
     * @return A list of Ids for Flowsheet rows that are logged but are not enabled. Null if no job or no disabled rows.
     *
     * @see #getEnabledRows() Related enabled rows.
     */
    public int[] getDisabledRows() {
        return this.getRowIds(false);
    }

    /**
     * Gets the rows what are being refreshed for data.
     *
     * @return A list of Ids for the Flowsheet rows that this sync job will retrieve data for.
     *
     * @see #getDisabledRows() Related disabled rows.
     */
    public int[] getEnabledRows() {
        return this.getRowIds(true);
    }

    /**
     * Gets the id of the linked user's account.
     *
     * @return Id of the linked user's account.
     */
    public String getLinkedId() {
        return this.getExtraString(EXTRA_LINKED_ID);
    }

    /**
     * Gets the refresh token used by the sync job.
     *
     * @return Refresh token used by the sync job. Empty if there is no job.
     */
    public String getRefreshToken() {
        return this.getExtraString(EXTRA_REFRESH_TOKEN);
    }

    /**
     * Returns true if the Google Fit integration is scheduled to sync for the current WPR.
     *
     * @return true if currently linked.
     */
    public boolean isLinkedForCurrentUser() {
        // The current user means the current org id together with the current session's account
        // id.
        return this.isScheduledFor(CustomStrings.getOrgId(), Session.getCurrentAccountId());
    }

    /**
     * @return true if the sync job has been scheduled.
     */
    public boolean isSyncScheduled() {
        return this.isScheduled();
    }
}
