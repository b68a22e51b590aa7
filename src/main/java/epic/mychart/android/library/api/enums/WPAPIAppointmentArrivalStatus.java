package epic.mychart.android.library.api.enums;

/**
 * Outcome of the appointment arrival check-in workflow.
 */
public enum WPAPIAppointmentArrivalStatus {
    CHECKED_IN,
    SIGNED_IN,
    ERROR
}
