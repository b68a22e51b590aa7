package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferExpiredAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;

/**
 * This alert class represents the Fastpass offer expired information that should be displayed to the user.
 */
public class FastPassOfferExpiredAlert extends BaseAlert implements IWPFastPassOfferExpiredAlert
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
        // Returns null for every instance, regardless of count or patient.
        return null;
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
        // Proxy patients get the wording that includes their nickname. The count is never shown.
        if (ActivityUtil.isProxyPatient(getPatient()))
        {
            return context.getString(R.string.wp_alert_expiredwaitlist_pt, getPatient().getNickname());
        }
        else
        {
            return context.getString(R.string.wp_alert_expiredwaitlist);
        }
    }

    public FastPassOfferExpiredAlert(DummyAlert dummyAlert)
    {
        // Reads no alert info, only the fields the base class copies.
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
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    /**
     * @return drawable resource for the bitmap icon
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
        // Returns false, so shouldHide hides this alert only when its count is 0.
        return false;
    }
}
