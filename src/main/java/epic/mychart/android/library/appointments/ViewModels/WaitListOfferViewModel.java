/*
 * Section offering to join the wait list for an earlier time; its text is a fixed string resource.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The offer to join the wait list for an earlier time.
 */
public class WaitListOfferViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        // Shown only for an appointment that is not canceled, allows wait listing, and is not
        // already on the wait list.
        return a != null && !a.isCanceled() && a.canAddToWaitlist() && !a.isOnWaitlist();
    }

    public String getText(Context context) {
        return context.getString(R.string.wp_future_appointment_wait_list_offer);
    }
}
