package com.brivitra.patientengagement.todo.models.service;

import com.google.gson.annotations.SerializedName;

/**
 * Response of To Do web service calls that report success.
 */
public class SuccessResponse {
    @SerializedName("Success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
