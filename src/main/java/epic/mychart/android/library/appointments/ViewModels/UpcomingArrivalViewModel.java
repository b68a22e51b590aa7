/*
 * Section for the patient arriving by themselves, shown when the display manager allows
 * user-initiated arrival.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The patient arriving by themselves.
 */
public class UpcomingArrivalViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && AppointmentDisplayManager.shouldShowUserInitiatedArrival(a);
    }

    public String getText(Context context) {
        // Uses the department or provider name as the place; when there is none, the text is empty
        // instead of a location sentence with a blank.
        String place = appointment == null ? null : appointment.getDepartmentOrProviderName();
        return place == null ? "" : context.getString(R.string.wp_futureappointment_event_description_arrival_location, place);
    }
}
