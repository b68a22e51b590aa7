package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DeviceUtil;

/**
 * The collection of properties related to displaying either a start video button or a test video button within
 * the Future Appointments feature of MyChart. The text of the button, its style and
 * visibility are contained in this ViewModel.
 */
public class StartVideoButtonViewModel
{
    public enum ButtonStyle
    {
        AVAILABLE,
        UNAVAILABLE
    }

    private final PEChangeObservable<DisplayText> title = new PEChangeObservable<>(null);
    private final PEChangeObservable<ButtonStyle> style = new PEChangeObservable<>(null);
    private final PEChangeObservable<Boolean> visible = new PEChangeObservable<>(false);

    /**
     * Determines if the video button should be displayed and if so, updates the properties needed to configure the video
     * button.
     *
     * @param appointment The appointment
     */
    private void updateForTelemedicine(Appointment appointment)
    {
        // The button is hidden for telemedicine-restricted appointments unless the override is on.
        // In that case title and style keep their last values.
        if (!isVideoVisible(appointment))
        {
            visible.setValue(false);
            return;
        }

        getTitle().setValue(new DisplayText.Resource(R.string.wp_future_appointment_start_video_button_title));

        // On this path the title is always the start text; only the style shows whether joining is
        // possible now.
        getButtonStyle().setValue(appointment.canJoinVideoVisit() ? ButtonStyle.AVAILABLE : ButtonStyle.UNAVAILABLE);

        visible.setValue(true);
    }

    /**
     * Visible when the appointment is eligible for a video visit.
     * Title depends on the device hardware; style depends on {@link Appointment#canJoinVideoVisit()} and
     * {@link Appointment#getTelemedicineCannotJoinReason()}
     * @param appointment the appointment
     */
    private void updateForHardware(Context context, Appointment appointment)
    {
        if(!isVideoEligible(appointment)) {
            visible.setValue(false);
            return;
        }

        // When a camera or microphone is absent, the style stays UNAVAILABLE and the title names
        // the missing hardware.
        int titleResId = 0;
        ButtonStyle style = ButtonStyle.UNAVAILABLE;
        switch (DeviceUtil.getVideoVisitHardwareStatus(context))
        {
            case NO_CAMERA_OR_MICROPHONE:
                titleResId = R.string.wp_future_appointment_video_button_title_no_mike_no_camera;
                break;
            case NO_CAMERA:
                titleResId = R.string.wp_future_appointment_video_button_title_no_camera;
                break;
            case NO_MICROPHONE:
                titleResId = R.string.wp_future_appointment_video_button_title_no_mike;
                break;
            case ALL_HARDWARE_PRESENT:
                // Only enable if the appointment can be joined; outside the window a test is offered instead.
                if(appointment.canJoinVideoVisit())
                {
                    style = ButtonStyle.AVAILABLE;
                    titleResId = R.string.wp_future_appointment_start_video_button_title;
                }
                else if (appointment.getCannotJoinReason() == Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW)
                {
                    style = ButtonStyle.AVAILABLE;
                    titleResId = R.string.wp_future_appointment_test_video_button_title;
                }
                else
                {
                    // Any other cannot-join reason shows the start title in the unavailable style.
                    titleResId = R.string.wp_future_appointment_start_video_button_title;
                }
                break;
        }

        getTitle().setValue(new DisplayText.Resource(titleResId));
        getButtonStyle().setValue(style);
        visible.setValue(true);
    }

    /**
     * Updates the video button for the given appointment.
     * @param context Context needed to check {@link DeviceUtil}.
     * @param appointment The appointment containing the properties needed to configure the video button.
     */
    public void updateButton(Context context, Appointment appointment)
    {
        // A non-empty telemedicine URL takes the telemedicine path, which ignores device hardware.
        // Without one, eligibility and hardware status decide the button. The URL must not be null
        // here.
        if (!appointment.getTelemedicineUrl().equals(""))
        {
            updateForTelemedicine(appointment);
        }
        else
        {
            updateForHardware(context, appointment);
        }
    }

    private boolean isVideoVisible(Appointment appointment)
    {
        return !appointment.isTelemedicineRestricted() || TelemedicineUtil.isTelemedicineOverrideEnabled();
    }

    private boolean isVideoEligible(Appointment appointment) {
        return AppointmentDisplayManager.isVideoVisitEligible(appointment);
    }

    public PEChangeObservable<ButtonStyle> getButtonStyle()
    {
        return style;
    }

    public PEChangeObservable<Boolean> getVisible()
    {
        return visible;
    }

    public PEChangeObservable<DisplayText> getTitle()
    {
        return title;
    }

    /**
     * Set the title to a "test" message
     */
    void setTestVideoTitle()
    {
        // Only the title changes here; style and visibility stay as they were.
        getTitle().setValue(new DisplayText.Resource(R.string.wp_future_appointment_test_video_button_title));
    }

    /**
     * Hide the video button
     */
    public void hide()
    {
        visible.setValue(false);
    }
}
