package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * An item of the While You Wait section.
 */
public interface WhileYouWaitItemViewModel {
    void setAppointment(Appointment appointment);
}
