/*
 * Get Ready item for the personalized visit guide, shown only when the appointment has one.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The personalized visit guide.
 */
public class VisitGuideViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && a.hasPvg();
    }
}
