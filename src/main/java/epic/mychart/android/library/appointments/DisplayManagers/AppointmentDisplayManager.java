package epic.mychart.android.library.appointments.DisplayManagers;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Decides which parts of an appointment are shown.
 */
public final class AppointmentDisplayManager {
    public static final class BannerTexts {
        public final DisplayText title;
        public final DisplayText subtitle;

        BannerTexts(DisplayText title, DisplayText subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    private AppointmentDisplayManager() {}

    public static BannerTexts getJustScheduledBannerTexts(JustScheduledDetails details, boolean canViewDetails) {
        AppointmentTextBuilder.JustScheduledMessage message = AppointmentTextBuilder.getJustScheduledMessage(details, canViewDetails);
        return new BannerTexts(message.message, message.detail);
    }

    /**
     * The patient may arrive by themselves for an upcoming, not cancelled appointment that allows it and isn't arrived yet.
     */
    public static boolean shouldShowUserInitiatedArrival(Appointment appointment) {
        return appointment.isUserInitiatedArrivalAllowed() && !appointment.isCanceled()
                && appointment.getArrivalStatus() == Appointment.ArrivalStatus.DEFAULT;
    }

    /**
     * A video visit that isn't cancelled.
     */
    public static boolean isVideoVisitEligible(Appointment appointment) {
        return !appointment.isCanceled() && (appointment.isTelemedicine() || appointment.getVisitMode() == Appointment.VisitMode.Video);
    }
}
