package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the home page item feed loaded from the server: one live feed per person, kept while it is observed.
 */
public class ItemFeedRepository {
    /** An observer of the item feed, tracked by {@link ObserverTrackingLiveData}. */
    public interface FeedObserver extends Observer<ItemFeedSubjectsResponse> {
    }

    /** The live feed of each person, by the person's identifier and the login's ticket. */
    private static final Map<String, ObserverTrackingLiveData<ItemFeedSubjectsResponse>> feeds = new HashMap<>();
    private static final Map<String, UserContext> userContexts = new HashMap<>();

    private ItemFeedRepository() {
    }

    /**
     * @return the person's live feed; loaded from the server unless a view shows it already. It is dropped once its
     * last observer is removed.
     */
    public static ObserverTrackingLiveData<ItemFeedSubjectsResponse> getFeed(Context context, UserContext userContext, IPEPerson person) {
        String key = person.getIdentifier() + "@" + userContext.getUser().getToken(TokenType.MyChart); // per login
        ObserverTrackingLiveData<ItemFeedSubjectsResponse> feed = feeds.get(key);
        if (feed == null) {
            ObserverTrackingLiveData<ItemFeedSubjectsResponse>[] created = new ObserverTrackingLiveData[1];
            created[0] = new ObserverTrackingLiveData<>(() -> {
                if (!created[0].hasObservers() && feeds.get(key) == created[0]) {
                    feeds.remove(key);
                    userContexts.remove(key);
                }
            });
            feed = created[0];
            feeds.put(key, feed);
        } else if (feed.hasObservers()) {
            return feed;
        }
        // a new feed, or one that no view shows now: loaded for the asking user
        userContexts.put(key, userContext);
        load(context.getApplicationContext(), userContext, feed);
        return feed;
    }

    /** Loads every held feed again. */
    public static void refresh(Context context) {
        for (Map.Entry<String, ObserverTrackingLiveData<ItemFeedSubjectsResponse>> feed : feeds.entrySet()) {
            load(context.getApplicationContext(), userContexts.get(feed.getKey()), feed.getValue());
        }
    }

    private static void load(Context context, UserContext userContext, ObserverTrackingLiveData<ItemFeedSubjectsResponse> feed) {
        IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        String appName = app != null ? app.getAppName(context) : null;
        ItemFeedRequest request = new ItemFeedRequest(context, false, false, "", userContext.getOrganization().getWebsiteName(), null,
                false, true, appName);
        ItemFeedServiceProvider.getInstance().getMixedItemFeedService(userContext, request)
                .onComplete(feed::setValue)
                .run();
    }
}
