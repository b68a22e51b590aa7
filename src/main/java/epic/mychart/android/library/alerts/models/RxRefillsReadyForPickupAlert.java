package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyForPickupAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * This alert class represents the RX Refills ready for pickup information that must be displayed to the user.
 */
public class RxRefillsReadyForPickupAlert extends BaseAlert implements IWPRxRefillsReadyForPickupAlert
{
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
        int count = getCount();
        Intent intent = null;
        // A single refill ready for pickup opens the medication body screen. Any other count, or a
        // null result from makeIntent, falls back to the list intent.
        if (count == 1)
        {
            intent = MedicationBodyActivity.makeIntent(context, null, getPatientIndex());
        }

        return intent == null ? MedicationsActivity.makeAlertIntent(context, this) : intent;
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
        int count = getCount();

        if (ActivityUtil.isProxyPatient(getPatient()))
        {
            // count picks the plural form and is also a format argument, placed after the nickname
            // in the proxy wording.
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefillpickup_pt, count, getPatient().getNickname(), count);
        }
        else
        {
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefillpickup, count, count);
        }
    }

    public RxRefillsReadyForPickupAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
    }

    /**
     * Gets the icon for this alert.
     *
     * @return Bitmap of the alert icon.
     */
    @Override
    public Bitmap getIcon()
    {
        return BaseFeatureType.MEDICATIONS_LIST.getBitmap();
    }

    /**
     * @return Drawable resource id for the alert icon
     */
    @Override
    public int getIconResource()
    {
        return R.drawable.branding_springboard_medications;
    }

    /**
     * @return True if this is a navigable alert, false if it isn't.
     */
    @Override
    public boolean isNavigable()
    {
        return true;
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
        // Via shouldHide, a true result here hides this alert.
        return Session.isMedicationsOnlyAllowed();
    }
}
