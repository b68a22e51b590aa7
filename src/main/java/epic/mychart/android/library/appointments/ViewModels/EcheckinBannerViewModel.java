/*
 * Configures the banner that prompts the patient to begin eCheck-In. Setting an appointment
 * recomputes whether the banner shows, its title and button text, and the positive-button colors,
 * then notifies observers. A click forwards the appointment to the details listener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;

/**
 * The banner asking the patient to start eCheck-In.
 */
public class EcheckinBannerViewModel extends BannerViewModel {
    /**
     * Shows only when eCheck-In applies to the appointment and its status is still NotStarted, so
     * an in-progress or completed check-in hides the banner.
     */
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && AppointmentTextBuilder.isECheckInApplicable(a)
                && a.getEcheckInStatus() == Appointment.ECheckInStatus.NotStarted;
    }

    @Override
    public void setAppointment(Appointment appointment) {
        super.setAppointment(appointment);
        displayed = shouldDisplay(new AppointmentSectionState(appointment));
        // Title and button text are computed from a context when they are drawn, so the
        // customizable eCheck-In term is resolved with whatever context renders them.
        title = new DisplayText.ComputedText(context -> context.getString(R.string.wp_appointment_arrival_next_step_echeckin_message,
                CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN)));
        buttonText = new DisplayText.ComputedText(context -> context.getString(R.string.wp_appointment_arrival_echeckin_yes,
                CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN)));
        // Colors are needed now, so they use the application context; if it or the theme is null,
        // the earlier colors stay.
        Context context = MyChartManager.applicationContext;
        if (context != null && theme != null) {
            buttonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            buttonTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
        }
        // Fired last so that observers see every field already updated.
        notifyBannerChanged();
    }

    @Override
    public void onBannerClicked() {
        // Ignores clicks until both a listener and an appointment are set.
        if (detailsListener != null && appointment != null) {
            detailsListener.onCheckInRequested(appointment);
        }
    }
}
