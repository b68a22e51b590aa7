package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert;
import epic.mychart.android.library.appointments.AppointmentNavigator;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * This alert class represents the Fastpass offer information that should be displayed to the user.
 */
public class FastPassOfferAlert extends BaseAlert implements IWPFastPassOfferAlert
{
    //region fields

    /**
     * the visit type of the offered appointment
     */
    private String appointmentType;

    /**
     * the fastPass offer key
     */
    private String key;

    //endregion
    public FastPassOfferAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);

        // The NAME value is stored as the visit type of the offered appointment.
        appointmentType = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        key = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
    }

    /**
     * Returns the appropriate Android Intent for each alert type.  The Intents contain the necessary extras to pass
     * along to the next activity.
     *
     * @param context Application context.
     * @return The target activity of the intent, or null if this alert is not tappable.
     */
    @Override
    public Intent createIntent(Context context)
    {
        // Uses the same availability check as isNavigable, so a non-null intent and a navigable
        // alert always go together.
        return AppointmentNavigator.isFastPassAvailable(getPatientIndex()) ?
                AppointmentNavigator.makeFastPassIntent(context) : null;
    }

    /**
     * Get a human readable representation of this alert.
     *
     * @param context Application context.
     * @return A human readable representation of this alert.
     */
    @Override
    public String getDisplayString(Context context)
    {

        // Four wordings are possible: with or without a visit type, each for the user or for a
        // proxy patient. The proxy versions add the patient's nickname.
        if (!StringHelper.isEmpty(appointmentType))
        {
            if (ActivityUtil.isProxyPatient(getPatient()))
            {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt_visittype, getPatient().getNickname(), appointmentType);
            }
            else
            {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_visittype, appointmentType);
            }
        }
        else
        {
            if (ActivityUtil.isProxyPatient(getPatient()))
            {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt, getPatient().getNickname());
            }
            else
            {
                return context.getResources().getString(R.string.wp_alert_autowaitlist);
            }
        }
    }

    /**
     * Gets the icon for this alert.
     *
     * @return Bitmap of the alert icon.
     */
    @Override
    public Bitmap getIcon()
    {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    /**
     * Get the drawable icon used for this alert
     *
     * @return Drawable resource for the icon
     */
    @Override
    public int getIconResource()
    {
        return R.drawable.branding_springboard_appointments;
    }

    /**
     * @return True if this is a navigable alert, false if it isn't.
     */
    @Override
    public boolean isNavigable()
    {
        // Evaluated again on each call, so the result can change while the alert stays in memory.
        return AppointmentNavigator.isFastPassAvailable(getPatientIndex());
    }

    //region getters/setters

    /**
     * @return the visit type of the offered appointment
     */
    @Override
    public String getAppointmentType()
    {
        return appointmentType;
    }

    /**
     * @return Whether or not this Alert is an Account Alert
     * (For instance, an Alert that is displayed once per account rather than once per user)
     */
    @Override
    public boolean isAccountAlert()
    {
        return false;
    }

    @Override
    protected boolean isFeatureEnabled()
    {
        // Returns false, so shouldHide hides this alert only when its count is 0.
        return false;
    }

    //endregion
}
