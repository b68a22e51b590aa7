/*
 * Tracks the appointment watched for arrival under the current organization. Starting or snoozing
 * saves it to AppointmentArrivalStore, records an arrival event and registers a geofence with
 * Google Play location services. That geofence's pending intent broadcasts ACTION_ARRIVED to this
 * package with the appointment's encrypted JSON. Arrival removes only the geofence, while
 * stopping, clearing or a failed access check remove both the geofence and the stored appointment.
 * Removal and the pending intent's request code both use the appointment's encrypted org id.
 */
package epic.mychart.android.library.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the appointment monitored for arrival of each organization: stores it in the
 * {@link AppointmentArrivalStore} and registers its geofence with Play services, which broadcasts
 * "epic.mychart.android.library.location.ARRIVED" with the appointment when the patient enters it.
 */
public final class AppointmentArrivalMonitoringManager {
    /**
     * Action of the arrival broadcast; createArrivalIntent also restricts it to this app's
     * package.
     */
    private static final String ACTION_ARRIVED = "epic.mychart.android.library.location.ARRIVED";

    private AppointmentArrivalMonitoringManager() {}

    /**
     * Null when the session has no server; getMonitoredAppointment treats a null or empty id as
     * nothing monitored.
     */
    public static String getCurrentOrgId() {
        return Session.getServer() == null ? null : Session.getServer().getOrgId();
    }

    /**
     * Looks up only the current organization's appointment, whereas getMonitoredAppointments asks
     * the store for its whole list with no organization filter.
     */
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context) {
        String orgId = getCurrentOrgId();
        if (StringHelper.isEmpty(orgId)) {
            return null;
        }
        return AppointmentArrivalStore.getInstance().getAppointment(context, orgId, false);
    }

    public static List<MonitoredForArrivalAppointment> getMonitoredAppointments(Context context) {
        return AppointmentArrivalStore.getInstance().getAppointments(context);
    }

    /**
     * The appointment is stored and the VISIT_TRACKED event recorded even when addGeofence returns
     * early because there is no geofence or no background location permission.
     */
    public static void startMonitoring(Context context, MonitoredForArrivalAppointment appointment) {
        AppointmentArrivalStore.getInstance().saveAppointment(context, appointment);
        AppointmentArrivalEventTracker.ArrivalEventReporter.recordAppointmentArrival(context,
                AppointmentArrivalEventTracker.ArrivalEventType.VISIT_TRACKED, appointment);
        addGeofence(context, appointment);
    }

    /**
     * The patient put off checking in: keep monitoring the appointment, marked as snoozed.
     */
    public static void snooze(Context context, MonitoredForArrivalAppointment appointment) {
        // Either argument null makes snooze do nothing at all.
        if (context == null || appointment == null) {
            return;
        }
        appointment.setSnoozed(true);
        // The flagged appointment is saved first, then the geofence is added again under the same
        // null-geofence and permission checks as startMonitoring.
        AppointmentArrivalStore.getInstance().saveAppointment(context, appointment);
        AppointmentArrivalEventTracker.ArrivalEventReporter.recordArrivalEvent(context,
                AppointmentArrivalEventTracker.ArrivalEventType.VISIT_SNOOZED, appointment.getCsn(),
                appointment.getPatientIndex(), appointment.getSelfArrivalMechanism());
        addGeofence(context, appointment);
    }

    /**
     * The patient arrived: the geofence has done its job and the prompt is recorded.
     */
    public static void recordArrival(Context context, MonitoredForArrivalAppointment appointment) {
        // Only the geofence is removed here, so the appointment stays in the store and
        // getMonitoredAppointment still returns it until clearMonitoringData runs.
        removeGeofence(context, appointment);
        AppointmentArrivalEventTracker.ArrivalEventReporter.recordArrivalEvent(context,
                AppointmentArrivalEventTracker.ArrivalEventType.VISIT_PROMPTED, appointment.getCsn(),
                appointment.getPatientIndex(), appointment.getSelfArrivalMechanism());
    }

    public static void handleAccessResult(Context context, AccessResult result) {
        // Arrival is still watched while logged out; any other missing requirement ends the monitoring.
        if (result != AccessResult.ACCESS_ALLOWED && result != AccessResult.NOT_AUTHENTICATED) {
            // Any other result, including a null result, removes the geofence and the stored
            // appointment for the current organization.
            clearMonitoringData(context);
        }
    }

    public static void stopMonitoring(Context context) {
        clearMonitoringData(context);
    }

    /**
     * Clears only when csn matches the current organization's monitored appointment. A null csn,
     * no monitored appointment or a different csn leaves everything in place.
     */
    public static void stopMonitoring(Context context, String csn) {
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context);
        if (appointment != null && csn != null && csn.equals(appointment.getCsn())) {
            clearMonitoringData(context);
        }
    }

    /**
     * Works on the current organization's appointment only; with no organization or no stored
     * appointment there is nothing to remove. The geofence is removed before the store entry.
     */
    public static void clearMonitoringData(Context context) {
        if (context == null) {
            return;
        }
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context);
        if (appointment != null) {
            removeGeofence(context, appointment);
            AppointmentArrivalStore.getInstance().removeAppointment(context, appointment);
        }
    }

    /**
     * The lint suppression rests on the hasBackgroundLocationPermission check at the top of this
     * method.
     */
    @SuppressLint("MissingPermission")
    private static void addGeofence(Context context, MonitoredForArrivalAppointment appointment) {
        if (appointment.getGeofence() == null || !LocationUtil.hasBackgroundLocationPermission(context)) {
            return;
        }
        // INITIAL_TRIGGER_ENTER makes the geofence fire at once if the device is already inside it
        // when it is added.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(appointment.buildGeofencingRequest())
                .build();
        try {
            LocationServices.getGeofencingClient(context).addGeofences(request, createArrivalIntent(context, appointment));
        } catch (SecurityException e) {
            // the location permission was taken away; the next arrival check sees it
        }
    }

    /**
     * Skips appointments without a geofence, since addGeofence never registers one for them;
     * removal is by request id, the appointment's encrypted org id.
     */
    private static void removeGeofence(Context context, MonitoredForArrivalAppointment appointment) {
        if (appointment.getGeofence() != null) {
            LocationServices.getGeofencingClient(context)
                    .removeGeofences(Collections.singletonList(appointment.getEncryptedOrgId()));
        }
    }

    /**
     * The request code is the hash of the encrypted org id. A second registration for the same
     * organization therefore gets the same PendingIntent, and FLAG_UPDATE_CURRENT replaces its
     * "appt" extra with the newer JSON.
     */
    private static PendingIntent createArrivalIntent(Context context, MonitoredForArrivalAppointment appointment) {
        Intent intent = new Intent(ACTION_ARRIVED);
        // Setting the package makes the broadcast explicit, so only receivers in this app are
        // matched.
        intent.setPackage(context.getPackageName());
        intent.putExtra("appt", appointment.getEncryptedJson());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 (API 31), every PendingIntent must declare whether it is mutable or
        // immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE; // Play services adds the geofencing event
        }
        return PendingIntent.getBroadcast(context, appointment.getEncryptedOrgId().hashCode(), intent, flags);
    }
}
