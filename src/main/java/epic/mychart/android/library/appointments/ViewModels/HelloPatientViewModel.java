/*
 * Get Ready item for user-initiated arrival, shown only when an appointment is present and the
 * display manager allows the patient to mark their own arrival.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Arriving for the appointment.
 */
public class HelloPatientViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && AppointmentDisplayManager.shouldShowUserInitiatedArrival(a);
    }
}
