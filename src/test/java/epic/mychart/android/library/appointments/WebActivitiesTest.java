/*
 * Robolectric tests that log in before each case, start each web-workflow activity from its intent
 * factory, and check the URL its WebView loads and how it reacts to later navigations. page reads
 * the last loaded URL, checks its host against the server, and checks that a token parameter is
 * present. navigate feeds a URL to the WebViewClient as a link would. answerLogout answers the
 * logout script through the JavaScript bridge and waits for the activity to finish.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.JavaScriptBridge;

/** The MyChart web workflows in their own screens: each opens its page with its parameters and acts on the page's answers. */
@RunWith(RobolectricTestRunner.class)
public class WebActivitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // The session is cleared before login so no earlier test's session carries over. The home
        // activity is kept so features can be opened from it.
        Portal.goOnline(context);
        Session.clearValues();
        home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
    }

    private static WebView find(View v) {
        return Portal.find(v, WebView.class);
    }

    /** The page the screen's web view loads: {server}/org/BCH/mychart/{page}?token=..&amp;{parameters}. */
    private static Uri page(Activity activity) throws InterruptedException {
        WebView view = Portal.loadedWebView(activity);
        // getLastLoadedUrl is the URL of the most recent load call on the shadowed WebView.
        Uri page = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // Comparing authorities ties the page to the server's host and port, whatever the path.
        assertEquals(Uri.parse(Portal.server.url()).getAuthority(), page.getAuthority());
        assertTrue(page.getQueryParameter("token") != null);
        return page;
    }

    /** The page navigates to the URL (as its links and redirects do). */
    private static void navigate(Activity activity, String url) {
        WebView view = find(activity.getWindow().getDecorView());
        // Calls shouldOverrideUrlLoading directly, so the client's handling of completion
        // parameters runs without a real page load.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The page answers the screen's logout-link script (Android.getUriPath) with no link: the screen closes. */
    private static void answerLogout(Activity activity) throws InterruptedException {
        WebView view = find(activity.getWindow().getDecorView());
        // Waits until the last evaluated script mentions Android.getUriPath, so the bridge is
        // answered only after the screen has asked.
        Portal.await(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("Android.getUriPath") ? view : null);
        ((JavaScriptBridge) shadowOf(view).getJavascriptInterface("Android")).getUriPath("");
        // After the empty answer the screen should finish. The supplier stays null until
        // isFinishing is true.
        Portal.await(() -> activity.isFinishing() ? activity : null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void schedulingOpensTheTicketAndHandsBackTheScheduledVisit() throws Exception {
        // Opens with a ticket ID and a launch point, and the other arguments are null.
        Activity scheduling = Portal.start(WebSchedulingActivity.createSchedulingIntent(context, "RFV7", null, null, null,
                WebSchedulingActivity.SchedulingLaunchedFrom.VISITDETAILS));
        Uri page = page(scheduling);
        assertEquals("/org/BCH/mychart/Ticket", page.getPath());
        assertEquals("RFV7", page.getQueryParameter("ticketId"));
        // A navigation carrying workflowcomplete=1 and eCSN=E55 ends scheduling. The result is
        // RESULT_OK and the result intent carries eCSN back.
        navigate(scheduling, page.buildUpon().appendQueryParameter("workflowcomplete", "1").appendQueryParameter("eCSN", "E55").build().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(scheduling).getResultCode());
        assertEquals("E55", shadowOf(scheduling).getResultIntent().getStringExtra("eCSN"));
        answerLogout(scheduling);
    }

    @Test
    public void checkInOpensTheVisitsCheckInAndClosesWhenComplete() throws Exception {
        Activity checkIn = Portal.start(WebCheckInOnlineActivity.createCheckInIntent(context, "C100", null, false, false, false));
        Uri page = page(checkIn);
        assertEquals("/org/BCH/mychart/Echeckin", page.getPath());
        assertEquals("C100", page.getQueryParameter("csn"));
        // moworkflow=completeandclose on a navigation completes check-in with RESULT_OK.
        navigate(checkIn, page.buildUpon().appendQueryParameter("moworkflow", "completeandclose").build().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(checkIn).getResultCode());
        answerLogout(checkIn);
    }

    @Test
    public void postCheckInOpensTheVisitsConfirmation() throws Exception {
        Activity post = Portal.start(WebPostCheckInOnlineActivity.createPostCheckInIntent(context, "C100", null));
        Uri page = page(post);
        assertEquals("/org/BCH/mychart/ApptDetails", page.getPath());
        assertEquals("1", page.getQueryParameter("eCheckInConfirm"));
        // Navigating to the page's own URL, with no completion parameter added, already gives
        // RESULT_OK.
        navigate(post, page.toString());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
    }

    @Test
    public void questionnairesOpenForTheVisitAndReportCompletion() throws Exception {
        Activity questionnaires = Portal.start(WebAppointmentQuestionnairesActivity.createQuestionnairesIntent(context, "C100", null));
        Uri page = page(questionnaires);
        assertEquals("C100", page.getQueryParameter("csn"));
        navigate(questionnaires, page.buildUpon().appendQueryParameter("moworkflow", "completeandclose").build().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaires).getResultCode());
        answerLogout(questionnaires);
    }

    @Test
    public void premiumBillingOpensItsPageFromHome() throws Exception {
        // Opens the feature by its name from the home activity rather than through an intent
        // factory.
        Activity billing = Portal.start(Portal.openFeature(home, "Premium Billing"));
        assertEquals("/org/BCH/mychart/PremiumBilling", page(billing).getPath());
    }
}
