package com.brivitra.patientengagement.core.alerts;

/**
 * An alert (new results, tasks, reminders...) shown to the user for a patient.
 */
public interface IPEAlert {

    enum PEAlertType {
        ALERT_TYPE_UNKNOWN,
        ALERT_TYPE_TASK,
        ALERT_TYPE_TASK_CHANGES,
        ALERT_TYPE_HEALTH_REMINDER,
        ALERT_TYPE_NEW_OUTPATIENT_LAB,
        ALERT_TYPE_NEW_INPATIENT_LAB
    }

    PEAlertType getType();

    /**
     * @return The number of items the alert stands for.
     */
    int getCount();
}
