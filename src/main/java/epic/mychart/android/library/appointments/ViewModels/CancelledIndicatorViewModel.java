/*
 * Shows the status message of a cancelled appointment; shouldDisplay is true only when an
 * appointment exists and is cancelled.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Shown when the appointment was cancelled.
 */
public class CancelledIndicatorViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a.isCanceled();
    }

    /**
     * The appointment's status: cancelled.
     */
    public String getText(Context context) {
        // Empty string when there is no appointment or no status message; otherwise the message is
        // resolved with the given Context.
        return appointment == null || appointment.getStatusMessage() == null ? "" : appointment.getStatusMessage().getString(context);
    }
}
