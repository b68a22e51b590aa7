/*
 * Header section of the appointment details screen, shown whenever an appointment is present and
 * titled with its visit type.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The header of the details screen.
 */
public class FutureDetailsHeaderViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a != null;
    }

    public String getTitle(Context context) {
        // Returns an empty string when no appointment is set, so the header never gets null from
        // here.
        return appointment == null ? "" : appointment.getVisitTypeTitle(context);
    }
}
