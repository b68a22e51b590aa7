package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingAutopayErrorsAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

/**
 * This alert class represents the Billing Problem Autopay information that must be displayed to the user.
 */
public class BillingAutopayErrorAlert extends BaseAlert implements IWPBillingAutopayErrorsAlert
{
    //region fields

    /**
     * The account ID read from the xml
     */
    private String accountId;

    /**
     * The guarantor count read from the alert info
     */
    private Integer guarantorCount;

    //endregion

    public BillingAutopayErrorAlert(DummyAlert dummyAlert)
    {
        // The lines below call dummyAlert.getAlertInfo(), so this class needs a non-null
        // DummyAlert even though the base constructor accepts null.
        super(dummyAlert);

        accountId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        // Defaults to 1 when the count is missing or not a number
        String guarantorCountString = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.GUARANTOR_COUNT);
        try
        {
            // Integer.valueOf also throws NumberFormatException for a null string, so a missing
            // value goes to the same fallback as text that is not a number. For example, "3" gives
            // 3, while null or "abc" gives 1.
            guarantorCount = Integer.valueOf(guarantorCountString);
        }
        catch (NumberFormatException e)
        {
            guarantorCount = 1;
        }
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
        // A count of 0 also passes the check below, because it tests count <= 1.
        int count = getCount();

        // If this is the only alert and the account ID is missing, don't show it.
        if (count <= 1 && StringUtils.isNullOrEmpty(getAccountId()))
        {
            // The result is an empty string, never null.
            return "";
        }

        // count picks the plural form and is also passed as the second format argument, after the
        // account ID.
        return context.getResources().getQuantityString(R.plurals.wp_alert_billingautopayerror, count, getAccountId(), count);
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
        return BillingUtils.makeAlertIntent(context, this);
    }

    /**
     * Gets the icon for this alert.
     *
     * @return Bitmap of the alert icon.
     */
    @Override
    public Bitmap getIcon()
    {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    /**
     * Gets the drawable resource for this alert
     *
     * @return Drawable resource of the alert icon
     */
    @Override
    public int getIconResource()
    {
        return R.drawable.branding_springboard_billing;
    }

    /**
     * @return True if this is a navigable alert, false if it isn't.
     */
    @Override
    public boolean isNavigable()
    {
        return true;
    }

    //region getters and setters

    /**
     * @return the internal ID for the account
     */
    @Override
    public String getAccountId()
    {
        return accountId;
    }

    /**
     * @return the guarantor count of the alert
     */
    @Override
    public Integer getGuarantorCount()
    {
        return guarantorCount;
    }

    /**
     * @return Whether or not this Alert is an Account Alert
     * (For instance, an Alert that is displayed once per account rather than once per user)
     */
    @Override
    public boolean isAccountAlert()
    {
        // Returns true, so this alert is treated as once per account rather than once per user.
        return true;
    }

    /**
     * @return True if the user is a proxy, false otherwise
     */
    @Override
    protected boolean isFeatureEnabled()
    {
        // Via shouldHide, a true result here hides the alert, so proxy users never see it.
        return Session.isProxyUser();
    }

    //endregion
}
