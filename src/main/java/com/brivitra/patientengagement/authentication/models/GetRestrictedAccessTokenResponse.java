/*
 * Holds the token and user id that Gson fills from the Token and UserID fields of a JSON response;
 * it has no setters.
 */
package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the GetRestrictedAccessToken web service.
 */
public class GetRestrictedAccessTokenResponse {
    @SerializedName("Token") private String _token;
    @SerializedName("UserID") private String _userId;

    public String getToken() {
        return _token;
    }

    public String getUserId() {
        return _userId;
    }
}
