package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.lifecycle.Observer;

/**
 * Holds the home page item feed loaded from the server.
 */
public class ItemFeedRepository {
    /** An observer of the item feed, tracked by {@link ObserverTrackingLiveData}. */
    public interface FeedObserver extends Observer<ItemFeedSubjectsResponse> {
    }
}
