package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A NotificationPreferences contains information about what notifications a user would like to receive.
 */
public class NotificationPreferences {
    /**
     * Each of the seven areas (daily digest and six task kinds) has three flags: supported,
     * changeable and received. All default to false, and Gson runs the no-arg constructor, so keys
     * missing from the JSON stay false.
     */
    @SerializedName("IsDailyDigestSupported")
    private boolean dailyDigestSupported = false;                     // Whether the daily digest preferences are supported
    @SerializedName("CanChangeDailyDigest")
    private boolean canChangeDailyDigest = false;                     // Whether the daily digest preferences can be changed
    @SerializedName("ReceiveDailyDigest")
    private boolean receiveDailyDigest = false;                       // Whether the daily digest is received
    /**
     * Empty rather than null when no value is given; the string is stored as is and never parsed
     * here.
     */
    @SerializedName("DailyDigestTimeUTC")
    private String dailyDigestTimeUtc = "";                           // The time in UTC when to send the daily digest
    @SerializedName("IsGeneralTaskReminderSupported")
    private boolean generalTaskReminderSupported = false;             // Whether General Task Reminder preferences are supported
    @SerializedName("CanChangeGeneralTaskReminder")
    private boolean canChangeGeneralTaskReminder = false;             // Whether General Task Reminder preferences are available
    @SerializedName("ReceiveGeneralTaskReminders")
    private boolean receiveGeneralTaskReminders = false;              // Whether notifications for general task reminders are received
    @SerializedName("IsMedicationTaskReminderSupported")
    private boolean medicationTaskReminderSupported = false;          // Whether Medication Task Reminder preferences are supported
    @SerializedName("CanChangeMedicationTaskReminder")
    private boolean canChangeMedicationTaskReminder = false;          // Whether Medication Task Reminder preferences are available
    @SerializedName("ReceiveMedicationTaskReminders")
    private boolean receiveMedicationTaskReminders = false;           // Whether notifications for medication task reminders are received
    @SerializedName("IsQuestionnaireTaskReminderSupported")
    private boolean questionnaireTaskReminderSupported = false;       // Whether Questionnaire Task Reminder preferences are supported
    @SerializedName("CanChangeQuestionnaireTaskReminder")
    private boolean canChangeQuestionnaireTaskReminder = false;       // Whether Questionnaire Task Reminder preferences are available
    @SerializedName("ReceiveQuestionnaireTaskReminders")
    private boolean receiveQuestionnaireTaskReminders = false;        // Whether notifications for questionnaire task reminders are received
    @SerializedName("IsFlowsheetTaskReminderSupported")
    private boolean flowsheetTaskReminderSupported = false;           // Whether Flowsheet Task Reminder preferences are supported
    @SerializedName("CanChangeFlowsheetTaskReminder")
    private boolean canChangeFlowsheetTaskReminder = false;           // Whether Flowsheet Task Reminder preferences are available
    @SerializedName("ReceiveFlowsheetTaskReminders")
    private boolean receiveFlowsheetTaskReminders = false;             // Whether notifications for flowsheet task reminders are received
    @SerializedName("IsEducationTaskReminderSupported")
    private boolean educationTaskReminderSupported = false;           // Whether Education Task Reminder preferences are supported
    @SerializedName("CanChangeEducationTaskReminder")
    private boolean canChangeEducationTaskReminder = false;           // Whether Education Task Reminder preferences are available
    @SerializedName("ReceiveEducationTaskReminders")
    private boolean receiveEducationTaskReminders = false;            // Whether notifications for education task reminders are received
    @SerializedName("IsAppointmentTaskReminderSupported")
    private boolean appointmentTaskReminderSupported = false;         // Whether Appointment Task Reminder preferences are supported
    @SerializedName("CanChangeAppointmentTaskReminder")
    private boolean canChangeAppointmentTaskReminder = false;         // Whether Appointment Task Reminder preferences are available
    @SerializedName("ReceiveAppointmentTaskReminders")
    private boolean receiveAppointmentTaskReminders = false;          // Whether notifications for appointment task reminders are received

    /**
     * Only the receive flags and the digest time have setters. The supported and changeable flags
     * come from a constructor or deserialization. Setters store the value without checking the
     * matching changeable flag, so a receive flag can be true while its area is unsupported.
     */
    public void setReceiveFlowsheetTaskReminders(boolean receiveFlowsheetTaskReminders) {
        this.receiveFlowsheetTaskReminders = receiveFlowsheetTaskReminders;
    }

    public void setReceiveGeneralTaskReminders (boolean receiveGeneralTaskReminders) {
        this.receiveGeneralTaskReminders = receiveGeneralTaskReminders;
    }

    public void setReceiveMedicationTaskReminders (boolean receiveMedicationTaskReminders) {
        this.receiveMedicationTaskReminders = receiveMedicationTaskReminders;
    }

    public void setReceiveQuestionnaireTaskReminders (boolean receiveQuestionnaireTaskReminders) {
        this.receiveQuestionnaireTaskReminders = receiveQuestionnaireTaskReminders;
    }

    /**
     * Same as passing false: every flag false and an empty digest time.
     */
    public NotificationPreferences() {
        //defaults all are false
        this(false);
    }

    // When changeable, all preferences are marked as supported and changeable
    public NotificationPreferences(boolean changeable) {
        // Only the supported and changeable flags are set; every receive flag stays false and the
        // digest time stays empty. Passing false leaves all field defaults untouched.
        if(changeable) {
            dailyDigestSupported = true;
            canChangeDailyDigest = true;
            generalTaskReminderSupported = true;
            canChangeGeneralTaskReminder = true;
            medicationTaskReminderSupported = true;
            canChangeMedicationTaskReminder = true;
            questionnaireTaskReminderSupported = true;
            canChangeQuestionnaireTaskReminder = true;
            flowsheetTaskReminderSupported = true;
            canChangeFlowsheetTaskReminder = true;
            educationTaskReminderSupported = true;
            canChangeEducationTaskReminder = true;
            appointmentTaskReminderSupported = true;
            canChangeAppointmentTaskReminder = true;
        }
    }

    /* Setters/Getters - Class Properties */
    public boolean getAppointmentTaskReminderSupported() {
        return appointmentTaskReminderSupported;
    }
    public boolean getCanChangeAppointmentTaskReminder() {
        return canChangeAppointmentTaskReminder;
    }
    public boolean getCanChangeDailyDigest() {
        return canChangeDailyDigest;
    }
    public boolean getCanChangeEducationTaskReminder() {
        return canChangeEducationTaskReminder;
    }
    public boolean getCanChangeFlowsheetTaskReminder() {
        return canChangeFlowsheetTaskReminder;
    }
    public boolean getCanChangeGeneralTaskReminder() {
        return canChangeGeneralTaskReminder;
    }
    public boolean getCanChangeMedicationTaskReminder() {
        return canChangeMedicationTaskReminder;
    }
    public boolean getCanChangeQuestionnaireTaskReminder() {
        return canChangeQuestionnaireTaskReminder;
    }
    public String getDailyDigestTimeUtc() {
        return dailyDigestTimeUtc;
    }
    public boolean getDailyDigestSupported() {
        return dailyDigestSupported;
    }
    public boolean getEducationTaskReminderSupported() {
        return educationTaskReminderSupported;
    }
    public boolean getFlowsheetTaskReminderSupported() {
        return flowsheetTaskReminderSupported;
    }
    public boolean getGeneralTaskReminderSupported() {
        return generalTaskReminderSupported;
    }
    public boolean getMedicationTaskReminderSupported() {
        return medicationTaskReminderSupported;
    }
    public boolean getQuestionnaireTaskReminderSupported() {
        return questionnaireTaskReminderSupported;
    }
    public boolean getReceiveAppointmentTaskReminders() {
        return receiveAppointmentTaskReminders;
    }
    public boolean getReceiveDailyDigest() {
        return receiveDailyDigest;
    }
    public boolean getReceiveEducationTaskReminders() {
        return receiveEducationTaskReminders;
    }
    public boolean getReceiveFlowsheetTaskReminders() {
        return receiveFlowsheetTaskReminders;
    }
    public boolean getReceiveGeneralTaskReminders() {
        return receiveGeneralTaskReminders;
    }
    public boolean getReceiveMedicationTaskReminders() {
        return receiveMedicationTaskReminders;
    }
    public boolean getReceiveQuestionnaireTaskReminders() {
        return receiveQuestionnaireTaskReminders;
    }
    public void setDailyDigestTimeUtc(String dailyDigestTimeUtc) {
        this.dailyDigestTimeUtc = dailyDigestTimeUtc;
    }
    public void setReceiveAppointmentTaskReminders(boolean receiveAppointmentTaskReminders) {
        this.receiveAppointmentTaskReminders = receiveAppointmentTaskReminders;
    }
    public void setReceiveDailyDigest(boolean receiveDailyDigest) {
        this.receiveDailyDigest = receiveDailyDigest;
    }
    public void setReceiveEducationTaskReminders(boolean receiveEducationTaskReminders) {
        this.receiveEducationTaskReminders = receiveEducationTaskReminders;
    }
}
