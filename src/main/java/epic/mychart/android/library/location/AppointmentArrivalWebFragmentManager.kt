/*
 * Drives the web-based appointment arrival (check-in) screen by reacting to the URLs and page
 * identifiers that the embedded web view reports. Check-in data given to the constructor is kept
 * in the inherited extras bundle and read back by both shouldOverrideUrl and onPageUrlChanged.
 * Query flags on a navigated URL end the workflow early by notifying the check-in listener and
 * finishing the host activity. Page identifier changes report the final arrival status and
 * broadcast refresh intents.
 */
package epic.mychart.android.library.location

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus
import epic.mychart.android.library.location.models.CheckInData
import epic.mychart.android.library.utilities.PreferencesStore

/**
 * The no-argument constructor stores no check-in data, so every lookup of it below tolerates null.
 */
internal class AppointmentArrivalWebFragmentManager : MyChartWebViewFragmentManager {

    companion object {
        private const val bundleCheckinData = "AppointmentArrivalBundleCheckinData"
    }

    constructor() : super()

    /**
     * Wraps the check-in data in a new Bundle under the private key so that the later hooks can
     * read it back with getParcelable.
     */
    constructor(checkInData: CheckInData) : this() {
        val extras = Bundle().apply {
            putParcelable(bundleCheckinData, checkInData)
        }
        this.extras = extras
    }

    override fun allowsForwardNavigation(): Boolean {
        return false
    }

    /**
     * Runs an arrival check with the fragment's context before the base close logic runs.
     */
    override fun onCompleteAndClose(fragment: MyChartWebViewFragment) {
        AppointmentLocationManager.checkArrival(fragment.context)
        super.onCompleteAndClose(fragment)
    }

    override fun shouldOverrideUrl(
        fragment: MyChartWebViewFragment,
        url: Uri?,
        isMyChartWebsite: Boolean
    ): Boolean {
        // Each flag is null when url is null, so a null URL skips all three branches and falls
        // through to the default handling. Because snoozed is tested first, it wins when several
        // flags are set.
        val wasCancelled = url?.getBooleanQueryParameter("workflowCancelled", false)
        val wasSnoozed = url?.getBooleanQueryParameter("snoozed", false)
        val snoozeCancelled = url?.getBooleanQueryParameter("snoozeCancelled", false)
        val checkInData = extras.getParcelable(bundleCheckinData) as CheckInData?

        if (wasSnoozed == true) {
            checkInData?.let {
                AppointmentArrivalMonitoringManager.snooze(fragment.context, it.monitoring)
            }
            fragment.activity?.finish()
            return true
        }

        // Unlike a plain cancel, cancelling a snooze also adds this appointment's CSN to the
        // blacklist.
        if (snoozeCancelled == true) {
            val listener = AppointmentLocationManager.getCheckInListener()
            listener?.didCancelCheckInWorkflow()
            checkInData?.let {
                AppointmentLocationManager.addToBlacklist(fragment.context, it.appointmentCsn)
            }
            fragment.activity?.finish()
            return true
        }

        if (wasCancelled == true) {
            val listener = AppointmentLocationManager.getCheckInListener()
            listener?.didCancelCheckInWorkflow()
            fragment.activity?.finish()
            return true
        }

        return super.shouldOverrideUrl(fragment, url, isMyChartWebsite)
    }

    /**
     * Marks arrival checking as inactive and an update as in progress before the base start logic
     * runs.
     */
    override fun onFragmentStart(fragment: MyChartWebViewFragment) {
        AppointmentLocationManager.setArrivalCheckActive(false)
        AppointmentLocationManager.setUpdateInProgress(true)
        super.onFragmentStart(fragment)
    }

    override fun onPageUrlChanged(fragment: MyChartWebViewFragment, pageUrl: String?) {
        val pastCheckInData = extras.getParcelable(bundleCheckinData) as CheckInData?
        if (pageUrl.isNullOrEmpty() || pageUrl == "SelfArrivalNotArrived") {
            // A null or empty identifier, or the not-arrived page, changes nothing and returns
            // before the broadcasts and the base handler.
            return
        }

        // Only these two identifiers count as success, and the status reported matches whichever
        // one arrived.
        if (pageUrl == "SelfArrivalSignedIn" || pageUrl == "SelfArrivalCheckedIn") {
            // Successfully checked in
            val listener = AppointmentLocationManager.getCheckInListener()
            listener?.didFinishCheckInWorkflow(if (pageUrl == "SelfArrivalSignedIn") WPAPIAppointmentArrivalStatus.SIGNED_IN else WPAPIAppointmentArrivalStatus.CHECKED_IN )
        } else {
            // Failed to check in, add to blacklist
            pastCheckInData?.let {
                AppointmentArrivalMonitoringManager.stopMonitoring(fragment.context, it.appointmentCsn)
                // The stored string set is read, extended with the CSN and written back under the
                // same key.
                val blacklist = PreferencesStore.getStringSet("wp_arrival_blacklist")
                blacklist.add(it.appointmentCsn)
                PreferencesStore.putStringSet("wp_arrival_blacklist", blacklist)

            }
            val listener = AppointmentLocationManager.getCheckInListener()
            listener?.didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus.ERROR)
        }

        // Both broadcasts go out after success and after failure alike; requireContext throws if
        // the fragment is no longer attached.
        val refreshFutureAppointmentsIntent = Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments")
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(refreshFutureAppointmentsIntent)

        val locationRefreshIntent = Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED")
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(locationRefreshIntent)
        super.onPageUrlChanged(fragment, pageUrl)
    }
}
