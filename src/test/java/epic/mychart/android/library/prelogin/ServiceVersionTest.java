package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;

/** A web method of a later service version goes to that version's services, {url}_{year}. */
@RunWith(RobolectricTestRunner.class)
public class ServiceVersionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginAffiliatesTheBrandingThroughThe2019Services() throws Exception {
        Session.clearValues();
        // The branding call may reach the server after login returns, so the check below polls.
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // the stand-in knows setaffiliatebranding only under {url}_2019
        assertEquals("MyBCH", Portal.await(() -> Portal.server.affiliateBranding("BCH", "arivera")));
    }
}
