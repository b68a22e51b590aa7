/*
 * Banner section describing how a telehealth visit takes place: shown when the visit mode is known
 * and not in person, with text chosen per mode.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The banner telling how a telehealth visit takes place.
 */
public class VisitModeViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a.getVisitMode() != null && a.getVisitMode() != Appointment.VisitMode.Unknown && a.getVisitMode() != Appointment.VisitMode.InPerson;
    }

    /**
     * How the visit takes place.
     */
    public String getText(Context context) {
        // A missing visit mode gives empty text.
        if (appointment == null || appointment.getVisitMode() == null) {
            return "";
        }
        // Each listed mode maps to its own string; any other mode, such as InPerson or Unknown,
        // falls to default and gives an empty string, matching the modes that shouldDisplay hides.
        switch (appointment.getVisitMode()) {
            case Video:
                return context.getString(R.string.wp_future_appointment_visit_mode_video);
            case Telephone:
                return context.getString(R.string.wp_future_appointment_visit_mode_telephone);
            case ClinicToClinicVideo:
                return context.getString(R.string.wp_future_appointment_visit_mode_clinic_to_clinic);
            case EVisit:
                return context.getString(R.string.wp_future_appointment_visit_mode_evisit);
            case PatientNotPresent:
                return context.getString(R.string.wp_future_appointment_visit_mode_patient_not_present);
            default:
                return "";
        }
    }
}
