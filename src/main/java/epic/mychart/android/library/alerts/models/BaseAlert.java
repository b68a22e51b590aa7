package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.alerts.IPEAlert;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

/**
 * This class defines the methods that each alert type must have.
 */
public abstract class BaseAlert implements IWPAlert, IPEAlert
{
    /**
     * The patient index the alert is attached to
     */
    int patientIndex;

    /**
     * The type of the alert
     */
    AlertType alertType;

    /**
     * The number of children of this alert
     */
    int count;

    /**
     * The priority of the alert
     */
    int priority;

    /**
     * Copies the parsed values once, so later changes to the DummyAlert (such as setPatientIndex)
     * do not reach an alert already built from it.
     */
    public BaseAlert(DummyAlert dummyAlert)
    {
        // With a null argument every field keeps its default: index 0, count 0, priority 0 and a
        // null alertType. getType must then not be called, because switching on a null enum throws
        // NullPointerException.
        if (dummyAlert != null)
        {
            this.patientIndex = dummyAlert.getPatientIndex();
            this.alertType = dummyAlert.getAlertType();
            this.count = dummyAlert.getCount();
            this.priority = dummyAlert.getPriority();
        }
    }

    /**
     * Returns the appropriate Android Intent for each alert type.  The Intents contain the necessary extras to pass
     * along to the next activity.
     *
     * @return The target activity of the intent, or null if this alert is not tappable.
     */
    public abstract Intent createIntent(Context context);

    /**
     * @return The type of the alert enum
     */
    public AlertType getAlertType()
    {
        return alertType;
    }

    /**
     * Returns the bitmap icon for the alert.
     *
     * @return The bitmap icon for the alert.
     */
    public abstract Bitmap getIcon();

    /**
     * Returns drawable resource for alert
     *
     * @return drawable resource for alert
     */
    public abstract int getIconResource();

    /**
     * @return The patient access  the alert belongs to
     */
    @Override
    public PatientAccess getPatient()
    {
        // Looked up in the Session on every call, so the result follows the session as it is at
        // call time, not when the alert was built.
        return Session.getPatientAccess(patientIndex);
    }

    /**
     * @return The patient index the alert belongs to
     */
    public int getPatientIndex()
    {
        return patientIndex;
    }

    /**
     * @return True if the alert is navigable,  false otherwise
     */
    public abstract boolean isNavigable();

    /**
     * Get the number of child alerts that this alert has.
     *
     * @return The number of child alerts that this alert has.
     */
    @Override
    public int getCount()
    {
        return count;
    }

    /**
     * @return True if this alert is an account alert, false if it's not.
     */
    public abstract boolean isAccountAlert();

    /**
     * Hidden when the subclass check returns true or when there are no child alerts. A count of 0
     * always hides, whatever the subclass returns.
     */
    public boolean shouldHide()
    {
        return isFeatureEnabled() || getCount() == 0;
    }

    protected abstract boolean isFeatureEnabled();
    /**
     * @return the converted patient engagement alert type
     */
    @Override
    public IPEAlert.PEAlertType getType()
    {
        // NEW_LABS and NEW_OUTPATIENT_LAB both map to the outpatient lab type. Every alert type
        // not listed here becomes ALERT_TYPE_UNKNOWN.
        switch (getAlertType())
        {
            case TODO_TASKS:
                return PEAlertType.ALERT_TYPE_TASK;
            case TODO_CHANGE_TASKS:
                return PEAlertType.ALERT_TYPE_TASK_CHANGES;
            case HEALTH_REMINDERS:
                return PEAlertType.ALERT_TYPE_HEALTH_REMINDER;
            case NEW_LABS:
            case NEW_OUTPATIENT_LAB:
                return PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB;
            case NEW_INPATIENT_LAB:
                return PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB;
            default:
                return PEAlertType.ALERT_TYPE_UNKNOWN;
        }
    }
}
