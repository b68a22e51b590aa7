package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The banner telling how a telehealth visit takes place.
 */
public class VisitModeViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a.getVisitMode() != null && a.getVisitMode() != Appointment.VisitMode.Unknown && a.getVisitMode() != Appointment.VisitMode.InPerson;
    }
}
