package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.itemfeed.HealthFeedView;

import org.evtato.mybch.Portal;
import org.evtato.mybch.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Session;

/** The branded app's native home page: the health feed of the current patient, from the stand-in's item feed. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * From the app's start with the app's own server (BCH's web server, whose branding uses the new home page) as its
     * custom-server setting: arivera logs in; returns the home page the login opens.
     */
    static Activity loginToHomePage(Context context) throws Exception {
        // Clears any session an earlier test left, so this login starts from nothing.
        Session.clearValues();
        Portal.goOnline(context);
        // Sets the custom server before the branding override is reset on the next line; the reset
        // has to see the new setting.
        Portal.pointAppAt(context, Portal.server.url() + "/org/BCH");
        WebServer.setBrandingUrlOverride(null); // forgets a branded server built before the setting, as a new process would
        Activity login = Portal.startAppToLogin(context);
        // The await yields null until the username field exists and is shown; signing in earlier
        // would find no field to fill.
        Portal.await(() -> login.findViewById(R.id.wp_username) != null && login.findViewById(R.id.wp_username).isShown() ? login : null);
        Portal.signIn(login, "arivera", "Blue-Kite-42");
        // The home page is the next activity the login page starts, and Portal.start launches it
        // from that intent.
        return Portal.start(Portal.await(() -> shadowOf(login).getNextStartedActivity()));
    }

    /** Leaves the session and points the app back at the phonebook, as the other tests expect it. */
    static void leaveAppsOwnServer(Context context) throws Exception {
        // The same steps as at login, in the same order, so the next test does not reuse this
        // session or a branded server.
        Session.clearValues();
        Portal.pointAppAtServer(context);
        WebServer.setBrandingUrlOverride(null);
    }

    @After
    public void pointAppBack() throws Exception {
        // Runs after every test, even a failing one, so a later test never starts pointed at the
        // branded server.
        leaveAppsOwnServer(context);
    }

    /** The feed view once it shows a feed, laid out as on a phone. */
    static HealthFeedView shownFeed(View root) throws InterruptedException {
        // Waits for items, not just the view: an empty adapter means the feed has not loaded yet.
        HealthFeedView feed = Portal.await(() -> {
            HealthFeedView found = Portal.find(root, HealthFeedView.class);
            return found != null && found.getAdapter().getItemCount() > 0 ? found : null;
        });
        for (int pass = 0; pass < 2; pass++) { // the pager cells lay out their pages once they know their width
            // The width is 1080 and the height is 6000, tall enough that every cell is laid out,
            // so getChildCount counts the whole feed.
            feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 1080, 6000);
            // Lets layout work posted during the pass run before the next pass measures again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return feed;
    }

    /** The texts the cell shows, top to bottom. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible, non-empty texts count, so hidden or blank labels never shift the expected
        // lists.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first in child order, which is top to bottom for vertical layouts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void homePageShowsTheFeedOfThePatient() throws Exception {
        Activity home = loginToHomePage(context);
        HealthFeedView feed = shownFeed(home.getWindow().getDecorView());
        assertEquals("Z1001", feed.getPerson().getIdentifier());
        assertEquals(4, feed.getChildCount());
        assertEquals(List.of("2 new test results for Alex", "Lipid panel, CBC"), texts(feed.getChildAt(0)));
        assertEquals(List.of("1 unread message"), texts(feed.getChildAt(1)));
        assertEquals(List.of("Switch accounts", "North County Health", "Go to my account"), texts(feed.getChildAt(2)));
        List<String> explore = texts(feed.getChildAt(3));
        // Only the first four texts are checked; later pager pages add more texts after these.
        assertEquals(List.of("Explore more for Alex", "Refill medications", "Ask for a refill in a few taps.", "Refill"), explore.subList(0, 4));
        // Clicks the first Button on the second page of the explore pager.
        Portal.find(((ViewGroup) feed.getChildAt(3).findViewById(R.id.wp_pager_recyclerview)).getChildAt(1), Button.class).performClick(); // "Show me"
        assertEquals(FutureAppointmentFragment.class.getName(), Portal.await(() -> shadowOf(home).getNextStartedActivity())
                .getStringExtra("epic.mychart.android.library.components.ComponentActivity#fragmentClass"));
    }

    @Test
    public void tappingAResultGroupOpensTestResults() throws Exception {
        Activity home = loginToHomePage(context);
        shownFeed(home.getWindow().getDecorView()).getChildAt(0).performClick();
        Intent opened = Portal.await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals("Test Results", opened.getBundleExtra("fragmentArguments").getString("MyChartWebViewFragment.KEY_TITLE"));
    }
}
