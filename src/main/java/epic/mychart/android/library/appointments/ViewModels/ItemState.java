package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * What the Get Ready items decide their display on, and whom they tell what the patient chose.
 */
public class ItemState {
    public final Appointment appointment;
    public final AppointmentDetailsViewModel.DetailsListener listener;

    public ItemState(Appointment appointment) {
        this(appointment, null);
    }

    public ItemState(Appointment appointment, AppointmentDetailsViewModel.DetailsListener listener) {
        this.appointment = appointment;
        this.listener = listener;
    }
}
