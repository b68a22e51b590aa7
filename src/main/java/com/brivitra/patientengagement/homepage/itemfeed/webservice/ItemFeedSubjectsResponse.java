/*
 * Gson target for the mixed feed response: each "Subjects" element becomes a FeedAccountGroup, and
 * the getter returns that list, null when absent.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response class for a GetMixedItemFeed
 */
public class ItemFeedSubjectsResponse {

    @SerializedName("Subjects")
    private List<FeedAccountGroup> subjects;

    public  List<FeedAccountGroup> getSubjects() {
        return subjects;
    }
}
