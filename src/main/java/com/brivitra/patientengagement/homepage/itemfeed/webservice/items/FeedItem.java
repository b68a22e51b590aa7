package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the home page feed as the server sends it.
 */
public class FeedItem extends AbstractFeedItem {
    @SerializedName("TitleDisplayText")
    private String titleDisplayText;

    public String getTitleDisplayText() {
        return titleDisplayText;
    }
}
