package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

/**
 * Response of a feed item action.
 */
public class ItemFeedActionResponse {
    @SerializedName("Success")
    private boolean success;
}
