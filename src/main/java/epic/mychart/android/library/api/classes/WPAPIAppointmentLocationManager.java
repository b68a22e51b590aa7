package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalFeatureStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.listeners.IWPAppointmentArrivalCheckInListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentUpdateListener;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * Static entry points into appointment arrival monitoring.
 */
public class WPAPIAppointmentLocationManager {

    /** Broadcast sent when the appointment arrival setting changes. */
    public static final String APPOINTMENT_ARRIVAL_SETTING_CHANGED = "APPOINTMENT_ARRIVAL_SETTING_CHANGED";

    private WPAPIAppointmentLocationManager() {
        //constructor is private because this class only has static methods.
    }

    /**
     * Returns access result for appointment monitoring.
     */
    public static @NonNull WPAPIAccessResult accessResultForAppointmentMonitoring(@NonNull Context context) {
        return AppointmentLocationManager.getAccessResult(context).apiValue();
    }

    /**
     * Get the feature status for this institution.
     *
     * @param context
     * @return WPAPIAppointmentArrivalFeatureStatus
     */
    public static @NonNull WPAPIAppointmentArrivalFeatureStatus getAppointmentArrivalFeatureStatus(@NonNull Context context) {
        // The two enums are mapped by constant name, so both must define the same names. A name
        // missing from WPAPIAppointmentArrivalFeatureStatus makes valueOf throw
        // IllegalArgumentException.
        return WPAPIAppointmentArrivalFeatureStatus.valueOf(AppointmentLocationManager.getFeatureStatus(context).name());
    }

    /**
     * Returns the current appointment that is being monitored.
     *
     * @param context
     * @return null if there are no current monitored appointments
     */
    public static @Nullable IWPAppointment getCurrentMonitoredAppointment(@NonNull Context context) {
        return AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
    }

    /**
     * Sets the optional check-in listener.
     * This listener will retrieve the results of the check in workflow.
     *
     * @param listener
     * The listener that should be notified when the check in workflow is complete
     */
    public static void setAppointmentArrivalCheckInListener(@NonNull final IWPAppointmentArrivalCheckInListener listener) {
        // Each call wraps the listener in a new adapter, so the manager holds the adapter rather
        // than the caller's object.
        AppointmentLocationManager.setCheckInListener(new AppointmentLocationManager.CheckInWorkflowListener() {
            @Override
            public void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status) {
                listener.didFinishCheckInWorkflow(status);
            }

            @Override
            public void didCancelCheckInWorkflow() {
                listener.didCancelCheckInWorkflow();
            }
        });
    }

    /**
     * Removes the currently set optional check-in listener.
     */
    public static void removeAppointmentArrivalCheckInListener() {
        AppointmentLocationManager.clearCheckInListener();
    }

    /**
     * Requests an update for the currently monitored appointment if appointment monitoring is allowed.
     * @param context
     * @param listener
     */
    public static void requestUpdateForMonitoredAppointment(@NonNull Context context, @NonNull final IWPMonitoredAppointmentUpdateListener listener) {
        // When access is not ACCESS_ALLOWED, no check starts and the listener is never called.
        if (WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context) == WPAPIAccessResult.ACCESS_ALLOWED) {
            AppointmentLocationManager.startArrivalCheck(context, new AppointmentLocationManager.UpdateListener() {
                @Override
                public void didFinishUpdate(IWPAppointment monitoredAppointment) {
                    listener.didFinishUpdate(monitoredAppointment);
                }
            });
        }
    }

    /**
     * Disable the Appointment Arrival feature for the logged in user.
     */
    public static void disableAppointmentArrivalFeature(@NonNull Context context) {
        // The setting is cleared before monitoring stops and before the broadcast, so receivers
        // already see the feature as off.
        LocationUtil.setAppointmentArrivalSetting(false);

        AppointmentArrivalMonitoringManager.stopMonitoring(context);
        // The action is the public constant, and LocalBroadcastManager delivers it only within
        // this process.
        final Intent intent = new Intent(APPOINTMENT_ARRIVAL_SETTING_CHANGED);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }
}
