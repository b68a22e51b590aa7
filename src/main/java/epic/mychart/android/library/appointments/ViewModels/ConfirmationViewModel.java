/*
 * Item asking the patient to confirm, shown only for an appointment that exists, is not cancelled
 * and is still Unconfirmed; its title comes from a fixed string resource.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Confirming the appointment.
 */
public class ConfirmationViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && !a.isCanceled() && a.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Unconfirmed;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_future_appointment_confirm_title);
    }
}
