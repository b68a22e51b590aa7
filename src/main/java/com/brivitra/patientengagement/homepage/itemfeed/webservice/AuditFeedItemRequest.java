package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

/**
 * Request to audit an action the user took on a feed item.
 */
public class AuditFeedItemRequest {
    @SerializedName("FeedItemID")
    private final String feedItemId;
    @SerializedName("ActionUri")
    private final String actionUri;

    public AuditFeedItemRequest(String feedItemId, String actionUri) {
        this.feedItemId = feedItemId;
        this.actionUri = actionUri;
    }
}
