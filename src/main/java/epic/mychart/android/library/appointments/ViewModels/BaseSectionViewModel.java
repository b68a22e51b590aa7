package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Base of the details section view models: holds the appointment shown and whom to tell what the patient chose.
 */
public abstract class BaseSectionViewModel implements SectionViewModel {
    protected Appointment appointment;
    protected AppointmentDetailsViewModel.DetailsListener detailsListener;

    @Override
    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    @Override
    public void setSectionState(AppointmentSectionState state) {
        detailsListener = state.listener;
        setAppointment(state.appointment);
    }

    public Appointment getAppointment() {
        return appointment;
    }
}
