package epic.mychart.android.library.api.enums;

/**
 * Status of the appointment arrival feature; mirrors location.models.AppointmentArrivalFeatureStatus by name.
 */
public enum WPAPIAppointmentArrivalFeatureStatus {
    ENABLED,
    ONBOARDING_NOT_SHOWN,
    MISSING_SETUP_REQUIREMENT,
    DISABLED
}
