package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedAccountGroup;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedServiceProvider;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedSubjectsResponse;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.utilities.Session;

/** The home page item feed from the stand-in: one group per patient the account reaches, with that patient's items. */
@RunWith(RobolectricTestRunner.class)
public class ItemFeedTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the service; returns what reached onComplete / onError. */
    static Object run(IWebService<?> service) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        ((IWebService<Object>) service).onComplete(outcome::set).onError(outcome::set).run();
        for (long end = System.currentTimeMillis() + 10_000; outcome.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }

    static ItemFeedSubjectsResponse loadFeed(Context context) throws Exception {
        Portal.goOnline(context);
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        PatientContext patient = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
        Object result = run(ItemFeedServiceProvider.getInstance().getMixedItemFeedService(patient,
                new ItemFeedRequest(context, false, false, "", "MyBCH", null, false, true, "MyBCH")));
        assertTrue(String.valueOf(result), result instanceof ItemFeedSubjectsResponse);
        return (ItemFeedSubjectsResponse) result;
    }

    @Test
    public void feedHasAGroupPerPatientWithItsItems() throws Exception {
        List<FeedAccountGroup> groups = loadFeed(context).getSubjects();
        assertEquals(2, groups.size());
        FeedAccountGroup alex = groups.get(0), sam = groups.get(1);
        assertEquals("Z1001", alex.getAccountId());
        assertEquals("2 new test results for Alex", alex.getFeedItems().get(0).getTitleDisplayText());
        assertEquals("1 unread message", alex.getFeedItems().get(1).getTitleDisplayText());
        assertEquals("NCH", alex.getLinkedAccounts().getActiveLinks().get(0).getOrganization().getOrganizationKey());
        assertEquals(3, alex.getExploreMoreGroupItem().getExploreMoreItems().size());
        assertEquals("Z1002", sam.getAccountId());
        assertEquals(1, sam.getFeedItems().size());
        assertEquals("North County Health", sam.getLinkedAccounts().getFailedLinks().get(0).getOrganization().getOrganizationName());
        assertEquals("Get ready for visits", sam.getExploreMoreGroupItem().getExploreMoreItems().get(0).getTitleText());
    }
}
