package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.itemfeed.HealthFeedView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedRepository;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedSubjectsResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ObserverTrackingLiveData;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import epic.mychart.android.library.utilities.Session;

/** The item feed the home page holds: one live feed per person, held while a feed view shows it, dropped after. */
@RunWith(RobolectricTestRunner.class)
public class ItemFeedTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void pointAppBack() throws Exception {
        HomePageTest.leaveAppsOwnServer(context);
    }

    @Test
    public void feedIsHeldWhileShownAndDroppedWhenItsLastViewMovesOn() throws Exception {
        Activity home = HomePageTest.loginToHomePage(context);
        HealthFeedView feed = HomePageTest.shownFeed(home.getWindow().getDecorView());
        IPEPerson alex = feed.getPerson();
        // While the view observes this person's feed, asking the repository again returns the same
        // held object.
        ObserverTrackingLiveData<ItemFeedSubjectsResponse> alexFeed = ItemFeedRepository.getFeed(context, Session.getUserContext(), alex);
        // getObservers holds references; get() yields the observer itself, here the feed view.
        assertSame(feed, alexFeed.getObservers().get(0).get()); // the feed view observes the held feed

        // Giving the view another person removes its observer from the old feed, which leaves that
        // feed with none.
        feed.setPerson((IPEPerson) Session.getPersonByAccountId("Z1002"));
        assertFalse(alexFeed.hasObservers());
        // Sam's feed: the new result (no messages without INBOX) and the linked organization that failed
        Portal.await(() -> feed.getChildCount() > 0 && HomePageTest.texts(feed.getChildAt(0)).get(0).contains("Sam") ? feed : null);
        assertEquals(List.of("1 new test result for Sam", "Strep test"), HomePageTest.texts(feed.getChildAt(0)));
        // The new account's feed has three items.
        assertEquals(3, feed.getAdapter().getItemCount());
        // Alex's feed was dropped with its last observer: asking again loads it anew
        assertNotSame(alexFeed, ItemFeedRepository.getFeed(context, Session.getUserContext(), alex));
    }
}
