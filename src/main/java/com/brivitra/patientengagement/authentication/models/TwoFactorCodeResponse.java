package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to sending or verifying a two-factor code: whether it succeeded, and why not.
 */
public class TwoFactorCodeResponse {
    @SerializedName("Success")
    private boolean _success;

    @SerializedName("ErrorMessage")
    private String _errorMessage;

    public boolean isSuccess() {
        return _success;
    }

    /**
     * @return The server's message for a refused request. May be null.
     */
    public String getErrorMessage() {
        return _errorMessage;
    }
}
