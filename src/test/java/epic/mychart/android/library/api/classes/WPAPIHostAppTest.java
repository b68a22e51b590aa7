package epic.mychart.android.library.api.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Session;

/** A host app using the library's public API: log in to its branded server, then open the library's screens. */
@RunWith(RobolectricTestRunner.class)
public class WPAPIHostAppTest {
    private FragmentActivity host;
    private Integer result;

    @Before
    public void pointLibraryAtServer() throws Exception {
        Session.clearValues();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Portal.pointAppAt(host, Portal.server.url() + "/org/BCH"); // one web server: the branded app's own
        WebServer.setBrandingUrlOverride(null); // forgets a branded server built before the setting, as a new process would
    }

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
                result = resultCode;
            }
        }, username, password, 7);
        return Portal.await(() -> result);
    }

    @Test
    public void hostAppLogsInAndOpensLibraryScreens() throws Exception {
        assertEquals(WPAPIAccessResult.NOT_AUTHENTICATED, WPAPIActivity.accessResultForActivity(new WPAPIActivityIdentifier.TestResults(), Session.getCurrentPatient()));
        assertEquals(Activity.RESULT_OK, login("arivera", "Blue-Kite-42"));
        assertEquals("Z1001", Session.getUser().getAccountId());
        assertEquals(WPAPIAccessResult.ACCESS_ALLOWED, WPAPIActivity.accessResultForActivity(new WPAPIActivityIdentifier.TestResults(), Session.getCurrentPatient()));
        assertNotNull(WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.TestResults(), host));
        assertEquals(WPAPIAccessResult.MISSING_SECURITY, WPAPIActivity.accessResultForActivity(new WPAPIActivityIdentifier.Allergies(), Session.getCurrentPatient()));
    }

    @Test
    public void hostAppLoginWithWrongPasswordIsCanceled() throws Exception {
        assertEquals(Activity.RESULT_CANCELED, login("arivera", "Blue-Kite-43"));
        assertNull(Session.getUser());
    }

    private Object fdiLink(String identifier) throws InterruptedException {
        Object[] answer = new Object[1];
        WPAPIFDILink.getUrlString(host, Session.getCurrentPatient(), identifier, new IWPFDILinkListener() {
            @Override
            public void didGetUrlString(String url) {
                answer[0] = url;
            }

            @Override
            public void didFailToGetUrl(WPAPIError error) {
                answer[0] = error;
            }
        });
        return Portal.await(() -> answer[0]);
    }

    @Test
    public void hostAppGetsFdiLinksForTheLoggedInPatient() throws Exception {
        login("arivera", "Blue-Kite-42");
        assertEquals(Portal.server.url() + "/org/BCH/pages/care-compass?patient=Z1001", fdiLink("CARECOMPASS"));
        assertTrue(fdiLink("NOSUCHLINK") instanceof WPAPIError);
    }
}
