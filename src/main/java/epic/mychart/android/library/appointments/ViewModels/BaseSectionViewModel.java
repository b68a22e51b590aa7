package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Base of the details section view models: holds the appointment shown.
 */
public abstract class BaseSectionViewModel implements SectionViewModel {
    protected Appointment appointment;

    @Override
    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public Appointment getAppointment() {
        return appointment;
    }
}
