package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * What the Get Ready items decide their display on.
 */
public class ItemState {
    public final Appointment appointment;

    public ItemState(Appointment appointment) {
        this.appointment = appointment;
    }
}
