package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The While You Wait section of the details screen, shown when the appointment offers features to use meanwhile.
 */
public class WhileYouWaitViewModel extends WhileYouWaitSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && !a.isCanceled() && CustomFeatureViewModel.shouldDisplayWhileYouWaitItem(new WhileYouWaitState(a));
    }
}
