/*
 * Item for the instructions of component appointments, shown only when an appointment exists and
 * has component appointments.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The instructions of the component appointments.
 */
public class CompositeInstructionsViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && a.hasComponentAppointments();
    }
}
