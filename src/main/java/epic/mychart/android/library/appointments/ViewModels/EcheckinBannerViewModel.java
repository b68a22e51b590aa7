package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The banner asking the patient to start eCheck-In.
 */
public class EcheckinBannerViewModel extends BannerViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && AppointmentTextBuilder.isECheckInApplicable(a)
                && a.getEcheckInStatus() == Appointment.ECheckInStatus.NotStarted;
    }

    @Override
    public void onBannerClicked() {
    }
}
