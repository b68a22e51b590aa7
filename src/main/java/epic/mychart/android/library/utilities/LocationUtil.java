package epic.mychart.android.library.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.sharedmodel.Department;

import java.util.Date;

/**
 * Checks for the appointment arrival feature: the user's setting, security, permissions and how an appointment is
 * monitored (Bluetooth beacon or geofence).
 */
public final class LocationUtil {
    /**
     * A patient needs every one of these categories.
     */
    private static final String[] ARRIVAL_SECURITY_POINTS = {"GEOLOCATIONSELFARRIVAL", "APPTREVIEW"};

    /** What the arrival feature still lacks on the device. */
    public enum LocationPermissionStatus {
        ALL_PREREQUISITE_MET,
        MISSING_LOCATION_SERVICE,
        MISSING_PRECISE_LOCATION_PERMISSION,
        MISSING_BACKGROUND_LOCATION_PERMISSION,
        MISSING_MULTIPLE_LOCATION_PERMISSIONS
    }

    private LocationUtil() {
    }

    private static String settingKey() {
        // Scoped by base id and user account, so each account keeps its own setting.
        return CustomStrings.getBaseId() + "^" + Session.getUserAccountId() + "^wp_appointment_arrival_setting";
    }

    /** Records the user's choice to use (or not) appointment arrival; the onboarding then counts as shown. */
    public static void setAppointmentArrivalSetting(boolean enabled) {
        // Storing either value, even false, makes hasShownOnboarding true.
        PreferencesStore.putBoolean(settingKey(), enabled);
    }

    public static boolean hasShownOnboarding() {
        return PreferencesStore.contains(settingKey());
    }

    public static boolean isFeatureSettingEnabled() {
        // False when the user never chose.
        return PreferencesStore.getBoolean(settingKey(), false);
    }

    /** True when the user turned the feature on and every requirement for it is met. */
    public static boolean isFeatureEnabled(Context context) {
        return isFeatureSettingEnabled() && AppointmentLocationManager.getAccessResult(context) == AccessResult.ACCESS_ALLOWED;
    }

    public static boolean isFeatureEnabledForPatient(PatientAccess patient) {
        for (String securityPoint : ARRIVAL_SECURITY_POINTS) {
            if (!Session.patientHasCategory(securityPoint, patient)) {
                return false;
            }
        }
        return true;
    }

    /** True when at least one of the user's patients may use appointment arrival. */
    public static boolean hasRequiredSecurity() {
        // One eligible patient is enough.
        for (int index = 0; index < Session.getPatientAccessCount(); index++) {
            if (isFeatureEnabledForPatient(Session.getPatientAccess(index))) {
                return true;
            }
        }
        return false;
    }

    /** Below Android 6 permissions come with the install, so the setup only asks for the setting. */
    public static boolean usesPermissionsScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Beacon arrival needs Bluetooth Low Energy. */
    public static boolean isDeviceVersionSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasBackgroundLocationPermission(Context context) {
        // Background location counts only when fine location is granted as well.
        return hasLocationPermission(context) && isGranted(context, PermissionGroup.BACKGROUND_LOCATION.getPermissions());
    }

    /** Which of the location permissions arrival monitoring needs the user has not granted yet. */
    public static LocationPermissionStatus getLocationPermissionStatus(Context context) {
        // Without fine location: if coarse location is granted, only the precise permission is
        // missing; otherwise several are. Background location is checked only once fine location
        // is granted.
        if (!hasLocationPermission(context)) {
            return isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    ? LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION : LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS;
        }
        return hasBackgroundLocationPermission(context)
                ? LocationPermissionStatus.ALL_PREREQUISITE_MET : LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION;
    }

    /** The Bluetooth permissions that beacon arrival needs, when the organization uses beacons. */
    public static boolean hasAdditionalPermissions(Context context) {
        // Organizations that do not use beacons need no Bluetooth permissions, so this is true for
        // them.
        return !Session.isUsingBluetoothBeacons() || isGranted(context, PermissionGroup.BLUETOOTH.getPermissions());
    }

    /** From Android 12 scanning for beacons needs runtime Bluetooth permissions. */
    public static boolean isBluetoothPermissionRequired(Context context) {
        // Below Android 12 this is always false.
        return Session.isUsingBluetoothBeacons() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !isGranted(context, PermissionGroup.BLUETOOTH.getPermissions());
    }

    public static boolean hasBeaconInfo(Appointment appointment) {
        Department department = appointment.getPrimaryDepartment();
        // Beacon arrival needs both an organization using beacons and a department beacon UUID.
        return Session.isUsingBluetoothBeacons() && department != null && !StringHelper.isEmpty(department.getIBeaconUuid());
    }

    public static boolean hasGeofenceInfo(Appointment appointment) {
        LatLng location = appointment.getLocationLatLng();
        // A location of exactly (0, 0) counts as no location.
        return location != null && (location.latitude != 0 || location.longitude != 0);
    }

    /** An upcoming, not yet arrived appointment whose arrival can be detected or started by the patient. */
    public static boolean isEligibleForArrival(Appointment appointment) {
        if (appointment == null || appointment.isCanceled() || appointment.getDate() == null
                || appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT) {
            return false;
        }
        // Without an arrival window end, eligibility ends at the appointment time.
        Date windowEnd = appointment.getArrivalWindowEnd() != null ? appointment.getArrivalWindowEnd() : appointment.getDate();
        // Any one of beacon, geofence or patient-started arrival is enough.
        return windowEnd.after(new Date())
                && (hasBeaconInfo(appointment) || hasGeofenceInfo(appointment) || appointment.isUserInitiatedArrivalAllowed());
    }

    public static boolean isBeaconMonitored(MonitoredForArrivalAppointment appointment) {
        return !StringHelper.isEmpty(appointment.getIBeaconUuid());
    }

    public static boolean isGeofenceMonitored(MonitoredForArrivalAppointment appointment) {
        return appointment.getGeofence() != null;
    }

    public static boolean usesIBeacon(MonitoredForArrivalAppointment appointment) {
        return Session.isUsingBluetoothBeacons() && isBeaconMonitored(appointment);
    }

    public static boolean usesGeofence(MonitoredForArrivalAppointment appointment) {
        // The beacon wins: an appointment with both uses the geofence only when the organization
        // does not use beacons.
        return !usesIBeacon(appointment) && isGeofenceMonitored(appointment);
    }

    public static boolean supportsGeofenceArrival(MonitoredForArrivalAppointment appointment) {
        return usesGeofence(appointment);
    }
}
