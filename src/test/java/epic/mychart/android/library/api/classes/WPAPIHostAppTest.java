/*
 * Drives the library's public API the way a host app would, against a local test server that
 * Portal serves and points the app at. Before each test the session is cleared and a fresh
 * FragmentActivity is built. Most tests then log in through login, which waits on the shared
 * result field for the listener's result code. Asynchronous calls report to listeners made by
 * answerInto, which put their first argument into a one-slot array that Portal.await polls. Tests
 * that change process-wide state (header fields, the cookie allow list, push status, the library
 * singleton) restore it in finally blocks.
 */
package epic.mychart.android.library.api.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.CookieAllowListManager;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import portalserver.HomeEndpoints;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateCampaignsFragmentListener;
import epic.mychart.android.library.campaigns.CampaignsFragment;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus;
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateMyChartUrlListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateCareTeamFragmentListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateGoalsFragmentListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CareTeamFragment;
import epic.mychart.android.library.springboard.GoalsFragment;
import epic.mychart.android.library.utilities.Session;

/** A host app using the library's public API: log in to its branded server, then open the library's screens. */
@RunWith(RobolectricTestRunner.class)
public class WPAPIHostAppTest {
    /**
     * Rebuilt before every test; serves as the Context, the FragmentActivity and the launching
     * activity for the library's intents.
     */
    private FragmentActivity host;
    /**
     * Boxed so that null means no answer yet. JUnit makes a new instance for each test, so it
     * starts null in every test and is set only by the login listener.
     */
    private Integer result;

    @Before
    public void pointLibraryAtServer() throws Exception {
        // Clears the session first, so the NOT_AUTHENTICATED checks and the null user after a
        // failed login are not affected by a previous test's login.
        Session.clearValues();
        // setup() takes the activity through create, start and resume, so it can host fragments
        // and start activities.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Portal.pointAppAt(host, Portal.server.url() + "/org/BCH"); // one web server: the branded app's own
        WebServer.setBrandingUrlOverride(null); // forgets a branded server built before the setting, as a new process would
    }

    /**
     * Returns the result code the library passes to the listener. The tests expect RESULT_OK for a
     * valid password and RESULT_CANCELED for a wrong one.
     */
    private int login(String username, String password) throws InterruptedException {
        WPAPIAuthentication.login(new IWPOnLoginListener() {
            @Override
            public Context getContext() {
                return host;
            }

            @Override
            public Fragment getFragment() {
                return null;
            }

            @Override
            public FragmentActivity getFragmentActivity() {
                return host;
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) {
                // Only the result code is kept; the request code, data and deep link are ignored.
                result = resultCode;
            }
        }, username, password, 7);
        // The lambda gives null until the listener has run; the returned Integer is unboxed to
        // int.
        return Portal.await(() -> result);
    }

    @Test
    public void hostAppLogsInAndOpensLibraryScreens() throws Exception {
        // Access is checked per feature: TestResults goes from NOT_AUTHENTICATED to ACCESS_ALLOWED
        // after login, while Allergies stays MISSING_SECURITY for this account.
        assertEquals(WPAPIAccessResult.NOT_AUTHENTICATED, WPAPIActivity.accessResultForActivity(new WPAPIActivityIdentifier.TestResults(), Session.getCurrentPatient()));
        assertEquals(Activity.RESULT_OK, login("arivera", "Blue-Kite-42"));
        // Z1001 is the logged-in patient; later tests expect it in the FDI link's query and in the
        // campaign audit.
        assertEquals("Z1001", Session.getUser().getAccountId());
        assertEquals(WPAPIAccessResult.ACCESS_ALLOWED, WPAPIActivity.accessResultForActivity(new WPAPIActivityIdentifier.TestResults(), Session.getCurrentPatient()));
        assertNotNull(WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.TestResults(), host));
        assertEquals(WPAPIAccessResult.MISSING_SECURITY, WPAPIActivity.accessResultForActivity(new WPAPIActivityIdentifier.Allergies(), Session.getCurrentPatient()));
    }

    @Test
    public void hostAppLoginWithWrongPasswordIsCanceled() throws Exception {
        // The password differs from the valid one only in its last character; the login is
        // canceled and no user is stored.
        assertEquals(Activity.RESULT_CANCELED, login("arivera", "Blue-Kite-43"));
        assertNull(Session.getUser());
    }

    /** A listener of the type that keeps what the call hands it: a view, a URL or an error. */
    private static <L> L answerInto(Class<L> type, Object[] answer) {
        // Every method of the proxied listener, whether success or failure, writes its first
        // argument into answer[0]. The caller then tells which path ran by the type of the stored
        // value, for example a fragment versus a WPAPIError.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            answer[0] = args[0];
            return null;
        }));
    }

    /**
     * Returns the URL string for a known identifier, or the WPAPIError the listener received.
     */
    private Object fdiLink(String identifier) throws InterruptedException {
        Object[] answer = new Object[1];
        WPAPIFDILink.getUrlString(host, Session.getCurrentPatient(), identifier, answerInto(IWPFDILinkListener.class, answer));
        return Portal.await(() -> answer[0]);
    }

    @Test
    public void hostAppGetsFdiLinksForTheLoggedInPatient() throws Exception {
        login("arivera", "Blue-Kite-42");
        // The URL is built from the branded org path and carries the logged-in patient's account
        // ID as the patient parameter.
        assertEquals(Portal.server.url() + "/org/BCH/pages/care-compass?patient=Z1001", fdiLink("CARECOMPASS"));
        assertTrue(fdiLink("NOSUCHLINK") instanceof WPAPIError);
    }

    /** What the call hands its listener: the view, or the error. */
    private static Object careTeam() throws InterruptedException {
        Object[] made = new Object[1];
        WPAPICareTeam.makeCareTeamFragment(answerInto(IWPOnCreateCareTeamFragmentListener.class, made));
        return Portal.await(() -> made[0]);
    }

    @Test
    public void hostAppGetsCareTeamAndGoalsViews() throws Exception {
        // Before login the listener receives an error, so the cast succeeds and the error type is
        // NOT_AUTHENTICATED.
        assertEquals(WPAPIErrorType.NOT_AUTHENTICATED, ((WPAPIError) careTeam()).getErrorType());
        login("arivera", "Blue-Kite-42");
        assertTrue(careTeam() instanceof CareTeamFragment); // from the patient's care team on the server
        Object[] goals = new Object[1];
        WPAPIGoals.makeGoalsFragment(answerInto(IWPOnCreateGoalsFragmentListener.class, goals));
        assertTrue(Portal.await(() -> goals[0]) instanceof GoalsFragment);
    }

    @Test
    public void hostAppShowsAndAuditsThePatientsCampaigns() throws Exception {
        assertEquals(WPAPIAccessResult.NOT_AUTHENTICATED, WPAPICampaigns.accessResultForCampaigns());
        login("arivera", "Blue-Kite-42");
        assertEquals(WPAPIAccessResult.ACCESS_ALLOWED, WPAPICampaigns.accessResultForCampaigns());
        Object[] made = new Object[1];
        WPAPICampaigns.getCampaignsController(answerInto(IWPCreateCampaignsFragmentListener.class, made));
        // The cast fails the test if the listener received an error instead of a fragment.
        Fragment campaigns = (CampaignsFragment) Portal.await(() -> made[0]);
        // commitNow attaches the fragment synchronously, so it has a view before its visible
        // campaigns are audited.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, campaigns).commitNow();
        WPAPICampaigns.auditVisibleCampaigns(campaigns); // the patient's campaigns, as shown, reach the server as seen
        HomeEndpoints server = Portal.server.area(HomeEndpoints.class);
        // Polls until the server has recorded any campaign viewed by Z1001; both campaigns must be
        // recorded, in this order.
        assertEquals(List.of("FLU2026", "WELLCHECK"), Portal.await(() -> server.viewedCampaigns("Z1001").isEmpty() ? null : server.viewedCampaigns("Z1001")));
        // The broadcast's index extra of 1 resolves to the patient whose account is Z1002.
        Intent refresh = new Intent(WPAPICampaigns.PATIENT_CAMPAIGNS_REFRESH).putExtra("patient_intent_index_key", 1);
        assertEquals("Z1002", WPAPICampaigns.getPatientFromCampaignsRefreshBroadcast(refresh).getAccountId());
    }

    /** A web page the host app opens (Test Results), once it has loaded: the URL loaded and the extra header fields sent. */
    private Object[] openWebPage() throws Exception {
        // Goes online, starts the Test Results screen and waits for its WebView to load. Returns
        // the URL that was loaded and the map of extra headers that were sent.
        Portal.goOnline(host);
        Activity page = Portal.start(WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.TestResults(), host));
        android.webkit.WebView view = Portal.loadedWebView(page);
        return new Object[]{shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastAdditionalHttpHeaders()};
    }

    @Test
    public void hostAppShowsTheHealthFeedOfTheChosenPatient() throws Exception {
        assertEquals(WPAPIAccessResult.NOT_AUTHENTICATED, WPAPIHomepage.accessResultForHomepage());
        login("arivera", "Blue-Kite-42");
        assertEquals(WPAPIAccessResult.ACCESS_ALLOWED, WPAPIHomepage.accessResultForHomepage());
        Portal.goOnline(host);
        // The host is passed twice, as the Context and as the activity argument.
        View feed = WPAPIHomepage.makeHealthFeed(host, host);
        host.setContentView(feed);
        // firstItem gives null until the feed has items, so the wait ends at the first title
        // shown.
        assertEquals("2 new test results for Alex", Portal.await(() -> firstItem(feed)));
        // Switching to the second patient reloads the feed. The wait ignores the first patient's
        // items that are still showing until a title names the second patient.
        WPAPIHomepage.setHealthFeedContext(feed, Session.getPersonByAccountId("Z1002"));
        assertEquals("1 new test result for Sam", Portal.await(() -> String.valueOf(firstItem(feed)).contains("Sam") ? firstItem(feed) : null));
        // the host app's home page intent opens the same feed, natively
        View homeFeed = Portal.find(Portal.start(WPAPIHomepage.makeHomepageIntent(host, null)).getWindow().getDecorView(), feed.getClass());
        assertEquals("2 new test results for Alex", Portal.await(() -> firstItem(homeFeed)));
    }

    /** The title of the feed's first item, or null while the feed shows none. */
    private static String firstItem(View feed) {
        // Measuring and laying out at a fixed 1080 by 4000 size lets the feed create its item
        // views; the first item is then child 0.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        ViewGroup list = (ViewGroup) feed;
        // Child 0 is the first feed item; its title is looked up by ID. Null is returned while the
        // feed has no children.
        TextView title = list.getChildCount() > 0 ? list.getChildAt(0).findViewById(org.evtato.mybch.R.id.wp_hmp_feed_title) : null;
        return title != null ? title.getText().toString() : null;
    }

    @Test
    public void hostAppHeaderFieldsAndAllowedCookiesReachTheWebPages() throws Exception {
        assertFalse(WPAPIWebViewManager.setHttpHeaderField("Cookie", "a=b")); // the web view's own
        // A header name the web view does not set itself is accepted, and the call returns true.
        assertTrue(WPAPIWebViewManager.setHttpHeaderField("X-Host-App", "kiosk"));
        WPAPIWebViewManager.addCookieToAllowList("HostSession");
        // The header fields and the cookie allow list are process-wide, so the finally block
        // clears both for later tests.
        try {
            assertEquals(Set.of("HostSession"), CookieAllowListManager.getInstance().getAllowedCookieNames());
            login("arivera", "Blue-Kite-42");
            // Element 1 of openWebPage's result is the map of extra headers, where the host's
            // field must appear.
            assertEquals("kiosk", ((java.util.Map<?, ?>) openWebPage()[1]).get("X-Host-App"));
            Object[] made = new Object[1];
            // Asks for a URL for the "billing" mode. Either callback stores its argument, so a
            // failure shows up as a WPAPIError in made[0].
            WPAPIWebViewManager.createCustomMyChartUrlForMode(host, "billing", null, new IWPCreateMyChartUrlListener() {
                @Override
                public void onUrlCreated(IWPMyChartUrlResponse response) {
                    made[0] = response;
                }

                @Override
                public void onUrlCreationFailed(WPAPIError error) {
                    made[0] = error;
                }
            });
            // a one-time page URL of the stand-in's web session, for BCH's mobile-optimized web pages
            Object response = Portal.await(() -> made[0]);
            // The response's string form is the failure message, so an unexpected answer is
            // printed if the check fails.
            assertTrue(String.valueOf(response), ((IWPMyChartUrlResponse) response).getMyChartUrl().startsWith(Portal.server.url() + "/org/BCH/"));
        } finally {
            WPAPIWebViewManager.removeAllHttpHeaderFields();
            WPAPIWebViewManager.clearAllCookiesFromAllowList();
        }
    }

    @Test
    public void hostAppTurnsPushNotificationsOff() throws Exception {
        login("arivera", "Blue-Kite-42");
        // The saved status is kept so the finally block can put it back.
        Device.PnStatus saved = Device.getSavedPnStatus();
        try {
            // One listener receives both callbacks. Slot 0 holds the result of setting the status
            // and slot 1 holds the status that is read, so each wait checks its own slot.
            Object[] answer = new Object[2];
            IWPPushNotificationsListener listener = new IWPPushNotificationsListener() {
                @Override
                public void onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus status) {
                    answer[1] = status;
                }

                @Override
                public void onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult result) {
                    answer[0] = result;
                }
            };
            // false asks to turn notifications off; the expected result is TURNED_OFF.
            WPAPIAccountSettings.setPushNotificationsStatus(host, listener, false);
            assertEquals(WPAPISetPushNotificationsStatusResult.TURNED_OFF, Portal.await(() -> answer[0]));
            WPAPIAccountSettings.getPushNotificationsStatus(listener); // as the server now has this device
            assertEquals(WPAPIPushNotificationsStatus.OFF, Portal.await(() -> answer[1]));
        } finally {
            Device.savePnStatus(saved); // the device's setting outlives the test (the preferences are process-wide)
        }
    }

    @Test
    public void hostAppInitializesTheLibraryOnceAndSetsItsScreens() throws Exception {
        login("arivera", "Blue-Kite-42");
        // without a saved COVID-19 status token there is no status before login
        assertFalse(WPAPIInfectionControl.isPreloginCovidStatusEnabled(host));
        assertNull(WPAPIInfectionControl.makePreloginCovidStatusWidget(host, host));
        // Reads the private static singleton field sMyChartManager by reflection, so it can be
        // emptied and then restored.
        Field library = MyChartManager.class.getDeclaredField("sMyChartManager");
        library.setAccessible(true);
        MyChartManager branded = (MyChartManager) library.get(null);
        library.set(null, null); // as in a host app's process, before its Application starts the library
        try {
            // The first initialization succeeds. A second initialization, or initializing the
            // library after it, then throws.
            WPAPIApplication.initializeApplication(host.getApplication());
            assertThrows(Exception.class, () -> WPAPIApplication.initializeApplication(host.getApplication()));
            assertThrows(Exception.class, () -> WPAPIMyChartLibrary.initializeMyChartLibrary(host.getApplication()));
            WPAPIApplication.setScreenshotEnabled(host, true);
            // An activity created after screenshots are enabled has no FLAG_SECURE on its window.
            Activity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
            WPAPIApplication.setScreenshotEnabled(host, false);
            assertFalse(WPAPIApplication.isScreenshotEnabled());
            // Disabling screenshots also sets FLAG_SECURE on the window of the host activity,
            // which already exists.
            assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            WPAPIApplication.getApplication().setIdleTimeoutActivityClass(FragmentActivity.class);
            ActivityUtil.logout(host, true, false); // what the idle timer does when it runs out
            // Logging out with the idle-timeout class set starts that class, here
            // FragmentActivity.
            assertEquals(FragmentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The original instance is put back and initialized again, so later tests find the
            // library in its usual state.
            library.set(null, branded);
            branded.init(host.getApplication()); // the branded app's library again, as its next Application joins it
        }
    }
}
