package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Testing the camera and microphone before a video visit.
 */
public class HardwareTestViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && a.hasHardwareTestFdiId();
    }
}
