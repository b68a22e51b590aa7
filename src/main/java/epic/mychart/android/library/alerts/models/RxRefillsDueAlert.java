package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDueAlert;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This alert class represents the RX Refills due information that must be displayed to the user.
 */
public class RxRefillsDueAlert extends BaseAlert implements IWPRxRefillsDueAlert
{
    /**
     * The number of days which is read from the XML
     */
    private Integer numberOfDays;

    /**
     * The RX refill name which is read from the XML
     */
    private String rxName;

    /**
     * The key for the alert
     */
    private String key;

    public RxRefillsDueAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);

        // Only a missing value leads to null. An empty or non-numeric value makes Integer.valueOf
        // throw NumberFormatException out of the constructor.
        if (dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_DAY) != null)
        {
            numberOfDays = Integer.valueOf(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_DAY));
        }
        else
        {
            numberOfDays = null;
        }

        rxName = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);

        key = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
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

        // Alert details are missing. Do not show this alert.
        if (getNumberOfDays() == null || (count == 1 && StringHelper.isEmpty(getRxName())))
        {
            return "";
        }

        if (ActivityUtil.isProxyPatient(getPatient()))
        {
            // Single prescription
            if (count == 1)
            {
                Map<String, String> customValuesMap = new HashMap<String, String>();
                // These map keys are placeholder names in the custom string templates and must
                // match them exactly.
                customValuesMap.put("PatientNickname", getPatient().getNickname());
                customValuesMap.put("PrescriptionName", getRxName());
                customValuesMap.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PROXY_SINGLE, customValuesMap);
            }

            // Multiple prescription
            Map<String, String> customValuesMap = new HashMap<String, String>();
            customValuesMap.put("PatientNickname", getPatient().getNickname());
            // For example, a count of 3 and 7 days give NumberOfPrescriptions "3" and NumberOfDays
            // "7".
            customValuesMap.put("NumberOfPrescriptions", String.valueOf(count));
            customValuesMap.put("NumberOfDays", String.valueOf(getNumberOfDays()));
            return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PROXY_MULTIPLE, customValuesMap);
        }

        // Single prescription
        if (count == 1)
        {
            Map<String, String> customValuesMap = new HashMap<String, String>();
            customValuesMap.put("PrescriptionName", getRxName());
            customValuesMap.put("NumberOfDays", String.valueOf(getNumberOfDays()));
            return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PATIENT_SINGLE, customValuesMap);
        }

        // Multiple prescription
        Map<String, String> customValuesMap = new HashMap<String, String>();
        customValuesMap.put("NumberOfPrescriptions", String.valueOf(count));
        customValuesMap.put("NumberOfDays", String.valueOf(getNumberOfDays()));
        return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PATIENT_MULTIPLE, customValuesMap);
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
        // "medrefill" is the action passed along to the medications screen.
        return MedicationsActivity.makeAlertIntentForAction(context, this, "medrefill");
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
     * @return the number of days which is read from the XML
     */
    @Override
    public Integer getNumberOfDays()
    {
        return numberOfDays;
    }

    /**
     * @return The RX refill name which is read from the XML
     */
    @Override
    public String getRxName()
    {
        return rxName;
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

    /**
     * @return the key for this alert
     */
    public String getKey()
    {
        return key;
    }
}
