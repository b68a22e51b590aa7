package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Confirming the appointment.
 */
public class ConfirmationViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && !a.isCanceled() && a.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Unconfirmed;
    }
}
