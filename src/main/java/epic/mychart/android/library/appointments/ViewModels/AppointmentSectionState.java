package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;

/**
 * What the details sections decide their display on, and whom they tell what the patient chose.
 */
public class AppointmentSectionState {
    public final Appointment appointment;
    public final AppointmentDetailsViewModel.DetailsListener listener;

    public AppointmentSectionState(Appointment appointment) {
        this(appointment, null, null);
    }

    /**
     * The appointment with what was just scheduled, if anything.
     */
    public AppointmentSectionState(Appointment appointment, JustScheduledDetails justScheduledDetails,
                                   AppointmentDetailsViewModel.DetailsListener listener) {
        if (appointment != null && justScheduledDetails != null) {
            appointment.setJustScheduledDetails(justScheduledDetails);
        }
        this.appointment = appointment;
        this.listener = listener;
    }
}
