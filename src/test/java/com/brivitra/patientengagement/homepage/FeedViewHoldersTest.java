/*
 * Logs in to the home page, finds the health feed, and reads pages inside the pager cells at feed
 * positions 2 and 3. It checks the linked-account page's text and indicators, and that tapping the
 * explore page's first button starts the medications activity.
 */
package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.homepage.itemfeed.HealthFeedView;

import epic.mychart.android.library.medications.MedicationsActivity;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home feed's linked-account and explore-more pages: what they show and where a tap goes. */
@RunWith(RobolectricTestRunner.class)
public class FeedViewHoldersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void pointAppBack() throws Exception {
        // Runs even when a test fails, so later tests start against the app's own server.
        HomePageTest.leaveAppsOwnServer(context);
    }

    /** The page shown at the index of the feed's pager cell at the position. */
    private static View page(HealthFeedView feed, int position, int index) throws InterruptedException {
        // The feed cell at this position must already be laid out; otherwise getChildAt returns
        // null and this throws.
        RecyclerView pages = feed.getChildAt(position).findViewById(R.id.wp_pager_recyclerview);
        return Portal.await(() -> {
            // Measured and laid out on every poll, because pages are bound only on layout and
            // their data may arrive later. Width is exactly 1000 and height at most 2000.
            pages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            pages.layout(0, 0, 1000, pages.getMeasuredHeight());
            // Returns null until the requested page exists, which keeps await polling.
            return pages.getChildCount() > index ? pages.getChildAt(index) : null;
        });
    }

    @Test
    public void pagesShowTheGroupAndOpenTheirFeatures() throws Exception {
        Activity home = HomePageTest.loginToHomePage(context);
        HealthFeedView feed = HomePageTest.shownFeed(home.getWindow().getDecorView());

        View linked = page(feed, 2, 0);
        // The first text on the page is the linked organization's name.
        assertEquals("North County Health", HomePageTest.texts(linked).get(0));
        assertEquals(View.VISIBLE, linked.findViewById(R.id.wp_hmp_linked_account_has_alerts).getVisibility()); // NCH has news
        // The failed-link marker stays hidden for an account whose link succeeded.
        assertEquals(View.GONE, linked.findViewById(R.id.wp_hmp_linked_account_failed_link).getVisibility());

        View explore = page(feed, 3, 0);
        assertEquals("Refill medications", HomePageTest.texts(explore).get(0));
        ((ViewGroup) explore.findViewById(R.id.wp_feed_buttons_control)).getChildAt(0).performClick(); // "Refill"
        // The launched intent's component class shows which activity the tap started.
        assertEquals(MedicationsActivity.class.getName(), Portal.await(() -> shadowOf(home).getNextStartedActivity()).getComponent().getClassName());
    }
}
