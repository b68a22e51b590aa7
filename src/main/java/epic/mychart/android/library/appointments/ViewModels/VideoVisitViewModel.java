/*
 * Video visit section, shown for video-eligible appointments. It keeps its start video button in
 * step with the appointment and forwards a start request to the details listener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The video visit banner: its start video button.
 */
public class VideoVisitViewModel extends BaseSectionViewModel {
    public final StartVideoButtonViewModel startVideoButton = new StartVideoButtonViewModel();

    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && AppointmentDisplayManager.isVideoVisitEligible(a);
    }

    @Override
    public void setAppointment(Appointment appointment) {
        super.setAppointment(appointment);
        // The button updates only when an application context exists; otherwise it keeps its
        // earlier state.
        if (appointment != null && MyChartManager.applicationContext != null) {
            startVideoButton.updateButton(MyChartManager.applicationContext, appointment);
        }
    }

    public void onStartVideoClicked() {
        // A click starts the video only while the button's current style is AVAILABLE, so a
        // visible but unavailable button does nothing.
        if (detailsListener != null && appointment != null
                && startVideoButton.getButtonStyle().getValue() == StartVideoButtonViewModel.ButtonStyle.AVAILABLE) {
            detailsListener.onStartVideoRequested(appointment);
        }
    }
}
