/*
 * Section telling when the patient joined the video visit queue, shown only once a join time
 * exists.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * The time the patient joined the video visit queue.
 */
public class VideoVisitQueueViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a.getQueueJoinTime() != null;
    }

    public String getText(Context context) {
        // Guards against a null appointment or join time so nothing null is formatted; the time is
        // formatted as time only and placed into the queue-joined string.
        if (appointment == null || appointment.getQueueJoinTime() == null) {
            return "";
        }
        return context.getString(R.string.wp_future_appointment_queue_joined,
                DateUtil.formatDate(context, appointment.getQueueJoinTime(), DateUtil.DateFormatType.TIME));
    }
}
