package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The video visit banner.
 */
public class VideoVisitViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && AppointmentDisplayManager.isVideoVisitEligible(a);
    }
}
