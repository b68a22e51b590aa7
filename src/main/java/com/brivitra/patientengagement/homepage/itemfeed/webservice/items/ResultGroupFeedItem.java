/*
 * Gson model of a result-group feed item. FeedItem's type adapter reads an item as this class when
 * its Type is ResultGroup, ignoring case. It adds details text, new-comment text and a watermark
 * flag to the title and primary action it inherits.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Feed item for a group of new test results.
 */
public class ResultGroupFeedItem extends FeedItem {
    @SerializedName("ResultGroupDetailsText")
    private String resultGroupDetailsText;
    @SerializedName("NewCommentText")
    private String newCommentText;
    /**
     * A missing key leaves the flag false, so no watermark is shown.
     */
    @SerializedName("ShowWatermark")
    private boolean showWatermark;

    public String getResultGroupDetailsText() {
        return resultGroupDetailsText;
    }

    public String getNewCommentText() {
        return newCommentText;
    }

    /**
     * Null and empty text both hide the new-comment line.
     */
    public boolean shouldShowNewCommentText() {
        return !StringUtils.isNullOrEmpty(newCommentText);
    }

    public boolean shouldShowWatermark() {
        return showWatermark;
    }
}
