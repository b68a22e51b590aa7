package epic.mychart.android.library.appointments.Models;

/**
 * How the patient schedules appointments from the app.
 */
public enum SchedulingType {
    NONE,
    WEB
}
