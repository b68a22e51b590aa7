/*
 * Static helpers that turn an Appointment or JustScheduledDetails into display text or display
 * decisions: the just-scheduled title and subtitle, whether eCheck-In applies, the time stamp, and
 * the formatted date and time. No state is kept between calls, so the methods can be called in any
 * order.
 */
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * Builds the texts shown for appointments.
 */
public final class AppointmentTextBuilder {
    /**
     * Pair of texts for the just-scheduled banner; both are null when nothing was just scheduled,
     * and detail alone is null when the details are already showing.
     */
    public static final class JustScheduledMessage {
        public final DisplayText message;
        public final DisplayText detail;

        JustScheduledMessage(DisplayText message, DisplayText detail) {
            this.message = message;
            this.detail = detail;
        }
    }

    private AppointmentTextBuilder() {}

    /**
     * Whether eCheck-In applies to the appointment at all (offered and not cancelled).
     */
    public static boolean isECheckInApplicable(Appointment appointment) {
        Appointment.ECheckInStatus status = appointment.getEcheckInStatus();
        // Unknown, NotOffered and NotNeeded all leave nothing to check in for, so only the
        // remaining statuses count, and a cancelled appointment is excluded whatever its status.
        return !appointment.isCanceled() && status != Appointment.ECheckInStatus.Unknown
                && status != Appointment.ECheckInStatus.NotOffered && status != Appointment.ECheckInStatus.NotNeeded;
    }

    /**
     * The message for what was just scheduled; the detail points to the visit list unless the details are shown.
     */
    public static JustScheduledMessage getJustScheduledMessage(JustScheduledDetails details, boolean isShowingDetails) {
        // A null details object and one whose flag is false are handled alike, so callers can pass
        // the arguments they were given unchecked.
        if (details == null || !details.getJustScheduled()) {
            return new JustScheduledMessage(null, null);
        }
        int titleId;
        // Reschedule and ApptRequest get their own titles; every other mode falls through to the
        // scheduled title.
        switch (details.getMode()) {
            case Reschedule:
                titleId = R.string.wp_appointment_just_rescheduled_title;
                break;
            case ApptRequest:
                titleId = R.string.wp_appointment_just_requested_title;
                break;
            default:
                titleId = R.string.wp_appointment_just_scheduled_title;
                break;
        }
        // The list screen passes false and gets both texts; a details screen passes true and gets
        // only the title.
        DisplayText detail = isShowingDetails ? null : new DisplayText.Resource(R.string.wp_appointment_just_scheduled_subtitle);
        return new JustScheduledMessage(new DisplayText.Resource(titleId), detail);
    }

    public static boolean shouldShowTimeStamp(Appointment appointment) {
        // True exactly when getTimeStampText has a source to draw from: a pending arrival time or
        // a surgery time of day.
        return appointment.isArrivalPending() || appointment.hasSurgeryTimeOfDay();
    }

    /**
     * The arrival time when only that is shown, else the surgery time of day.
     */
    public static String getTimeStampText(Context context, Appointment appointment) {
        // A pending arrival wins: an appointment that also has a surgery time of day still gets
        // its arrival time, formatted as a time only.
        if (appointment.isArrivalPending()) {
            return DateUtil.formatDate(context, appointment.getArrivalDateTime(), DateUtil.DateFormatType.TIME);
        }
        return appointment.getSurgeryTimeOfDay();
    }

    public static String getAppointmentTimeText(Context context, Appointment appointment) {
        // A missing date yields an empty string rather than handing null to the formatter.
        if (appointment.getDate() == null) {
            return "";
        }
        return DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
    }
}
