package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model for post responses that report success.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SuccessResponse {
    // A missing Success key reads as false, the same as a reported failure.
    @SerializedName("Success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
