package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.TaskUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores zone IDs as strings and builds a new TimeZoneInfo on each read.
 */
public class TimeZoneSettings {
    @SerializedName("NotificationTimeZoneTitle")
    private String notificationTimeZoneTitle;                   // The id of the Notification TimeZone chosen for a patient
    @SerializedName("ServerTimeZoneTitle")
    private String serverTimeZoneTitle;                      // The id of the Server TimeZone
    @SerializedName("AlertWhenTimeZoneDiffers")
    private boolean alertWhenTimeZoneDiffers = false;                // A value indicating whether the user should be alerted when the time zones differ
    @SerializedName("AvailableTimeZones")
    private List<String> availableTimeZones = new ArrayList<>();                    // A list of available time zones for users to choose from

    public TimeZoneSettings() {
        // Both titles default to the same zone. The alert stays false and the available list stays
        // empty until set or deserialized.
        notificationTimeZoneTitle = TaskUtils.getDefaultTimeZone().getTimeZoneId();
        serverTimeZoneTitle = TaskUtils.getDefaultTimeZone().getTimeZoneId();
    }

    /**
     * Method to create a TimeZoneSettings instance with existing time zones
     * @param notificationTimeZone The notification time zone
     * @param serverTimeZone The server time zone
     */
    public TimeZoneSettings(TimeZoneInfo notificationTimeZone, TimeZoneInfo serverTimeZone) {
        // Copies only the IDs. The alert stays false, and a null argument throws.
        this.notificationTimeZoneTitle = notificationTimeZone.getTimeZoneId();
        this.serverTimeZoneTitle = serverTimeZone.getTimeZoneId();
    }

    /**
     * Method to create a TimeZoneSettings instance with existing time zones and a possible alert
     * @param notificationTimeZoneTitle The notification time zone title
     * @param serverTimeZoneTitle The server time zone title
     * @param alertWhenTimeZoneDiffers The alert status
     */
    public TimeZoneSettings(String notificationTimeZoneTitle, String serverTimeZoneTitle, boolean alertWhenTimeZoneDiffers) {
        this.notificationTimeZoneTitle = notificationTimeZoneTitle;
        this.serverTimeZoneTitle = serverTimeZoneTitle;
        this.alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    public TimeZoneInfo getNotificationTimeZone() {
        // A null or empty title falls back to the default zone without storing it, unlike
        // getNotificationTimeZoneTitle.
        if(StringUtils.isNullOrEmpty(notificationTimeZoneTitle)) {
            return TaskUtils.getDefaultTimeZone();
        } else {

            return new TimeZoneInfo(notificationTimeZoneTitle);
        }
    }

    public void setNotificationTimeZoneTitle(String notificationTimeZoneTitle) { this.notificationTimeZoneTitle = notificationTimeZoneTitle; }

    public String getNotificationTimeZoneTitle() {
        if(StringUtils.isNullOrEmpty(notificationTimeZoneTitle)) {
            // Writes the default ID back into the field, so later reads and any serialization of
            // this object see it.
            notificationTimeZoneTitle = TaskUtils.getDefaultTimeZone().getTimeZoneId();
            return notificationTimeZoneTitle;
        } else {
            return notificationTimeZoneTitle;
        }
    }

    public TimeZoneInfo getServerTimeZone() {
        if(StringUtils.isNullOrEmpty(serverTimeZoneTitle)) {
            return TaskUtils.getDefaultTimeZone();
        } else {
            return new TimeZoneInfo(serverTimeZoneTitle);
        }
    }

    public List<String> getAvailableTimeZones() {
        // Returns the stored list itself, so changes by the caller affect this object.
        return availableTimeZones;
    }

    public boolean isAlertWhenTimeZoneDiffers() {
        return alertWhenTimeZoneDiffers;
    }

    public void setAlertWhenTimeZoneDiffers(boolean alertWhenTimeZoneDiffers) {
        this.alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    /**
     * Sets the id of the Notification TimeZone
     * @param tz the time zone whose id is used
     */
    public void setNotificationTimeZone(TimeZoneInfo tz) {
        // Only the ID is kept; the zone's sort flags and reference date are dropped. A null tz
        // throws.
        notificationTimeZoneTitle = tz.getTimeZoneId();
    }
}
