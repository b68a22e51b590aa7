package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A section of the appointment details screen, fed with the appointment.
 */
public interface SectionViewModel {
    void setAppointment(Appointment appointment);

    /**
     * Fills the section from the state: its appointment and the listener of the patient's choices.
     */
    void setSectionState(AppointmentSectionState state);
}
