package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * What the While You Wait items decide their display on.
 */
public class WhileYouWaitState {
    public final Appointment appointment;

    public WhileYouWaitState(Appointment appointment) {
        this.appointment = appointment;
    }
}
