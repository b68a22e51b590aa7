package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * What the details sections decide their display on.
 */
public class AppointmentSectionState {
    public final Appointment appointment;

    public AppointmentSectionState(Appointment appointment) {
        this.appointment = appointment;
    }
}
