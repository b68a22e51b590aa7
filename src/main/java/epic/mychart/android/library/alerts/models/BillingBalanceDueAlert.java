package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * This alert class represents the Billing Amount Due information that must be displayed to the user.
 *
 */
public class BillingBalanceDueAlert extends BaseAlert implements IWPBillingBalanceDueAlert
{
    //region fields

    /**
     * The amount due read from the xml
     */
    private String balanceDue;

    /**
     * The account id that has the balance due
     */
    private String accountId;

    /**
     * True if the balance is overdue, false otherwise
     */
    private Boolean overdue;

    //endregion

    public BillingBalanceDueAlert(DummyAlert dummyAlert)
    {
        // The lines below call dummyAlert.getAlertInfo(), so a null DummyAlert is not allowed
        // here.
        super(dummyAlert);

        balanceDue = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.AMOUNT_DUE);
        accountId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
        // Any non-empty value marks the balance as overdue, whatever its text, so "false" or "0"
        // also count as overdue. Only a missing or empty value gives false. The result is never
        // null, so getIsOverdue can unbox it safely.
        overdue = !StringHelper.isEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.IS_OVERDUE));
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
        // Only count == 1 is checked below, so a count of 0 with missing details still goes on to
        // build a string.
        int count = getCount();

        // If this is the only alert and the balance/due or account ID is missing, don't show it.
        if (count == 1 && (StringHelper.isEmpty(getAccountId()) || StringHelper.isEmpty(getBalanceDue())))
        {
            return "";
        }

        if (getIsOverdue())
        {
            // The format arguments are passed in this order: balance, account ID, count. The
            // plural resources must use the same positions.
            return StringHelper.getQuantityStringRtl(context, R.plurals.wp_alert_billingbalancedue_overdue, count, getBalanceDue(), getAccountId(), count);
        }
        else
        {
            return StringHelper.getQuantityStringRtl(context, R.plurals.wp_alert_billingbalancedue, count, getBalanceDue(), getAccountId(), count);
        }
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
     * @return the amount due read from the xml
     */
    @Override
    public String getBalanceDue()
    {
        return balanceDue;
    }

    /**
     * @return True if the balance is overdue, false otherwise
     */
    @Override
    public boolean getIsOverdue()
    {
        return overdue;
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
        // Via shouldHide, a true result here hides the alert for proxy users.
        return Session.isProxyUser();
    }

    //endregion
}
