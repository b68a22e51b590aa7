package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

/**
 * Response of auditing a feed item action.
 */
public class AuditFeedItemActionResponse {
    @SerializedName("Success")
    private boolean success;
}
