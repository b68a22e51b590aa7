/*
 * Opens the Test Results web feature from a logged-in home screen and checks its web activity. The
 * page URL must carry a login token, and a page download is confirmed and then queued with
 * DownloadManager. An unknown ticket or an offline device ends with an error and the screen
 * closing, and the page's JavaScript bridge reaches the activity. Before each test the device is
 * marked online, Session is cleared, and a fresh login is made. Closing the screen evaluates a
 * logout-link script whose callback must be answered, which closeAnswered does.
 */
package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import epic.mychart.android.library.utilities.Session;

/** A MyChart web feature opened from home: its web session from the portal stand-in, the page loaded, the page's calls and downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebFeatureTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set before each test, and every feature here is opened from it.
     */
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // the device is online (the web screen checks the active network's capabilities)
        Portal.goOnline(context);
        // Clearing Session before logging in keeps an earlier test's user and ticket out of this
        // one.
        Session.clearValues();
        home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
    }

    private Activity openTestResults() throws Exception {
        // Launches the intent of the home entry named "Test Results" as its own activity.
        return Portal.start(Portal.openFeature(home, "Test Results"));
    }

    private static WebView find(View v) {
        return Portal.find(v, WebView.class);
    }

    private static WebView loaded(Activity activity) throws InterruptedException {
        return Portal.loadedWebView(activity);
    }

    /** Closing first asks the page for its logout link; the stand-in's page has no makeLink, so the script gives "". */
    private static void closeAnswered(Activity activity) throws InterruptedException {
        WebView view = find(activity.getWindow().getDecorView());
        // Waits until the last evaluated script mentions Home/Logout, which shows the close has
        // started asking for the logout link.
        Portal.await(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("Home/Logout") ? view : null);
        // The callback receives the script result JSON-encoded, so the quotes are part of the
        // answer. The next await then waits for the activity to finish.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        Portal.await(() -> activity.isFinishing() ? activity : null);
    }

    @Test
    public void testResultsPageLoadsWithTheLoginTokenOfItsSession() throws Exception {
        Activity web = openTestResults();
        // The URL the web view last loaded. It is also passed as the assertion message so a
        // failure shows it.
        String url = shadowOf(loaded(web)).getLastLoadedUrl();
        // The page path must carry the session's token as a query parameter.
        assertTrue(url, url.startsWith(Portal.server.url() + "/org/BCH/mychart/testresults?token="));
        // printing is on for the logged-in user, so the print onboarding opens once
        assertEquals(PrintOnboardingHostFragment.class.getName(),
                shadowOf(web).getNextStartedActivity().getStringExtra("epic.mychart.android.library.components.ComponentActivity#fragmentClass"));
    }

    @Test
    public void pageDownloadIsConfirmedThenHandedToTheDownloadManager() throws Exception {
        Activity web = openTestResults();
        WebView view = loaded(web);
        String file = Portal.server.url() + "/org/BCH/mychart/download/results.pdf";
        // Plays the page starting a 100-byte PDF download. Idling the main looper lets the
        // confirmation dialog show.
        shadowOf(view).getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=results.pdf", "application/pdf", 100);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive click, idling lets the request reach DownloadManager and the toast
        // appear.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The shadow of the first request exposes the URI it was built with, which must be the
        // download link unchanged.
        assertEquals(Uri.parse(file), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        assertEquals(context.getString(com.brivitra.patientengagement.core.R.string.wp_core_mychartweb_download_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketTheServerNoLongerKnowsGivesServerErrorAndCloses() throws Exception {
        // Replacing the ticket with a value the server never issued makes the web session request
        // fail.
        Session.getSessionTicket().updateTicket("expired");
        Activity web = openTestResults();
        // The screen closes after the failed session request, and the close still asks for the
        // logout link first.
        closeAnswered(web);
        assertEquals(context.getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void offlineAsksToCheckTheNetworkAndCloses() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity web = openTestResults();
        // This message uses the platform AlertDialog class, unlike the AppCompat dialog that
        // confirms a download, so the cast must match.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(com.brivitra.patientengagement.core.R.string.wp_generic_networkerror), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        // No URL was ever loaded into the web view.
        assertEquals(null, shadowOf(find(web.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void pageCallsReachTheScreen() throws Exception {
        Activity web = openTestResults();
        WebView view = loaded(web);
        // The bridge registered under the JavaScript name "Android". Calling its methods directly
        // acts as the page would.
        MyChartJavascriptInterface page = (MyChartJavascriptInterface) shadowOf(view).getJavascriptInterface("Android");
        page.setWebViewTitle("Lab results");
        // The title does not change at once, so it is polled. contentEquals compares it as a
        // CharSequence.
        Portal.await(() -> "Lab results".contentEquals(web.getTitle()) ? web : null);
        assertEquals("Lab results", String.valueOf(web.getTitle()));
        // The text given to closeWindow appears as a toast once the logout-link exchange is
        // answered and the screen finishes.
        page.closeWindow("Saved");
        closeAnswered(web);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}
