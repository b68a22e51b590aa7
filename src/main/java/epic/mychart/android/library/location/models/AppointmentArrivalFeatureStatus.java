package epic.mychart.android.library.location.models;

/**
 * Whether the appointment arrival feature is on, and if not, why.
 */
public enum AppointmentArrivalFeatureStatus {
    ENABLED,
    ONBOARDING_NOT_SHOWN,
    MISSING_SETUP_REQUIREMENT,
    DISABLED
}
