/*
 * Section showing the appointment's time, duration and wait list status, hidden for canceled
 * appointments. Each getter returns an empty string when there is nothing to show.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The time of the appointment and its wait list status.
 */
public class TimeAndWaitListViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && !a.isCanceled();
    }

    public String getTimeText(Context context) {
        return appointment == null ? "" : AppointmentTextBuilder.getAppointmentTimeText(context, appointment);
    }

    /**
     * The length of the visit, where it may be shown.
     */
    public String getDurationText(Context context) {
        // Duration shows only when display is explicitly allowed (a null flag counts as not
        // allowed) and the minutes are positive; e.g. 30 gives the duration string with 30, while
        // 0 or null gives an empty string.
        if (appointment == null || !Boolean.TRUE.equals(appointment.getCanDisplayDuration()) || appointment.getDurationMinutes() == null
                || appointment.getDurationMinutes() <= 0) {
            return "";
        }
        return context.getString(R.string.wp_future_appointment_duration, appointment.getDurationMinutes());
    }

    public String getWaitListText(Context context) {
        // Either the wait list flag or an existing wait list entry is enough to show the
        // on-wait-list text.
        return appointment != null && (appointment.isOnWaitlist() || appointment.getWaitListEntry() != null)
                ? context.getString(R.string.wp_appointment_on_wait_list) : "";
    }
}
