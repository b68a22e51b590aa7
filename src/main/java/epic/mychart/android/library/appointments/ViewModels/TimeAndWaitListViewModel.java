package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The time of the appointment and its wait list status.
 */
public class TimeAndWaitListViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && !a.isCanceled();
    }
}
