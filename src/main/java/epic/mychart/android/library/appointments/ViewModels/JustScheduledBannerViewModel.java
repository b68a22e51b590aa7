/*
 * Builds a success banner for an appointment that was just scheduled, filling the title, subtitle
 * and positively styled button inherited from BannerViewModel. setAppointment first runs
 * isJustScheduled and ignores any appointment that fails it; otherwise it stores the appointment,
 * runs updateSchedulingInfo and then notifies the banner. updateSchedulingInfo takes its texts
 * from AppointmentDisplayManager and hands off to applyDisplayState, which marks the banner
 * displayed only when appointments remain available and then appends a count line to the subtitle.
 * Clicks are forwarded to the listener together with the stored appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.Session;

public class JustScheduledBannerViewModel extends BannerViewModel implements BannerBindable, SectionViewModel
{
    @Keep
    public JustScheduledBannerViewModel() {}

    /**
     * displayed follows isDisplayable even when the rest is skipped, so a missing context, theme
     * or subtitle leaves the banner marked displayed but without button text or the count line.
     */
    private void applyDisplayState(boolean isDisplayable)
    {
        displayed = isDisplayable;

        Context context = MyChartManager.applicationContext;

        if(isDisplayable && context != null && context.getResources() != null && appointment != null && subtitle != null && theme != null)
        {
            buttonText = new DisplayText.Resource(R.string.wp_appointment_next_appointment_button_label);

            buttonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            buttonTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);

            // For example, with 3 available appointments and a non-blank name, getQuantityString
            // picks the plural form for 3 and formats it with "3" and the name. An infinite
            // appointment uses the fixed infinite-count string instead and ignores the count.
            int apptCnt = appointment.getNumberOfAvailableAppointments();
            String availApptString;
            if ( !StringUtils.isNullOrWhiteSpace(appointment.getAppointmentName()) )
            {
                if ( appointment.isInfinite() )
                {
                    availApptString = context.getResources().getString(R.string.wp_appointment_medication_infinite_appointments_with_name_header, appointment.getAppointmentName());
                }
                else
                {
                    availApptString = context.getResources().getQuantityString(R.plurals.wp_appointment_available_appointments_with_name_header,
                            apptCnt, Integer.toString(apptCnt), appointment.getAppointmentName());
                }
            }
            else
            {
                if ( appointment.isInfinite() )
                {
                    availApptString = context.getResources().getString(R.string.wp_appointment_medication_infinite_appointments_header);
                }
                else
                {
                    availApptString = context.getResources().getQuantityString(R.plurals.wp_appointment_available_appointments_header, apptCnt, Integer.toString(apptCnt));
                }
            }

            // The count line is appended on a new line to the subtitle's resolved text, turning it
            // into a literal. updateSchedulingInfo resets subtitle from the display manager just
            // before this, so each refresh appends the line only once.
            subtitle = new DisplayText.Literal(subtitle.getString(context) + "\n" + availApptString);
        }
    }

    public static boolean isJustScheduled(Appointment appointment)
    {
        // On-demand appointments never count as just scheduled, whatever their details say.
        if ( appointment.isOnDemand() )
        {
            return false;
        }
        JustScheduledDetails details = appointment.getJustScheduledDetails();
        // A mode of Unknown is treated like missing details, so the just-scheduled flag is read
        // only for a known mode.
        if (details != null  && details.getMode() != JustScheduledDetails.ScheduleWebViewMode.Unknown)
        {
            return details.getJustScheduled();
        }
        return false;
    }

    @Override
    public void setAppointment(Appointment appointment)
    {
        // An appointment that is not just scheduled is dropped here, leaving any earlier
        // appointment and banner fields as they were.
        if(!isJustScheduled(appointment))
        {
            return;
        }

        super.setAppointment(appointment);

        updateSchedulingInfo();

        notifyBannerChanged();
    }

    public void updateSchedulingInfo()
    {
        // Nothing is refreshed when the details are absent or report fewer than one appointment;
        // for example, a getNumAppts() of 0 keeps the previous title and subtitle.
        if (appointment == null || appointment.getJustScheduledDetails() == null || appointment.getJustScheduledDetails().getNumAppts() < 1)
        {
            return;
        }

        Context context = MyChartManager.applicationContext;
        if(context == null || context.getResources() == null)
        {
            return;
        }

        // Determine the banner purpose
        purpose = BannerPurpose.SUCCESS;

        // Refresh the title and subtitle text.
        if (appointment.getJustScheduledDetails() != null)
        {
            // The second argument tells the display manager whether the current patient has the
            // APPTDETAILS category, and the texts it returns replace both title and subtitle.
            AppointmentDisplayManager.BannerTexts texts = AppointmentDisplayManager.getJustScheduledBannerTexts(
                    appointment.getJustScheduledDetails(),
                    Session.currentPatientHasCategory("APPTDETAILS"));
            title = texts.title;
            subtitle = texts.subtitle;
        }

        // Are there any appointments available?
        applyDisplayState(appointment.getNumberOfAvailableAppointments() > 0);
    }

    public JustScheduledBannerViewModel(Appointment appointment)
    {
        setAppointment(appointment);
    }

    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState)
    {
        return isJustScheduled(appointmentSectionState.appointment);
    }

    @Override
    public void bindData(Object dataModel)
    {
        super.bindData(dataModel);
    }

    @Override
    public void onBannerClicked()
    {
        // A click that arrives with no listener or no appointment yet is ignored.
        if (listener != null && appointment != null)
        {
            listener.onJustScheduledBannerClicked(appointment);
        }
    }

}
