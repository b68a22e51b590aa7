package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

/**
 * Response of responding to an appointment offer from the feed.
 */
public class RespondToOfferResponse {
    @SerializedName("Success")
    private boolean success;
}
