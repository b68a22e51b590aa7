package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TimeZoneSettings;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the To Do web service call for the task settings.
 */
public class SettingsResponse {
    @SerializedName("TimeZoneSettings")
    private TimeZoneSettings timeZoneSettings;

    public TimeZoneSettings getTimeZoneSettings() {
        return timeZoneSettings;
    }
}
