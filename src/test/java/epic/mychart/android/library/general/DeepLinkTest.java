/*
 * Tests of DeepLink parsing and of DeepLinkHandler.executeDeepLink. A link string yields a
 * feature, an organization, a WPRID and the remaining query parameters. Execution returns a result
 * that tells apart a bad URL, an external link and a link held until login. The handler keeps a
 * held link in the static currentDeepLink, which lives for the whole process, so tests must not
 * leave one behind.
 */
package epic.mychart.android.library.general;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;

import org.evtato.mybch.Portal;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.utilities.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep-link parsing and the branches that decide how a link is executed. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void parsesFeatureAndParams() {
        // The feature comes from the host part. orgid and WPRID have their own getters, and other
        // parameters such as x come from buildQueryParams.
        DeepLink link = new DeepLink("epichttp://messages/?orgid=ORG1&WPRID=W9&x=1");
        assertEquals("messages", link.getFeatureString());
        assertEquals("ORG1", link.getOrgId());
        assertEquals("W9", link.getWprId());
        assertEquals("1", link.buildQueryParams().get("x"));
        assertTrue(link.isValidUrl());
        assertFalse(link.isExternalLink());
        // An https link counts as external. A scheme with no feature and a string with no scheme
        // both fail isValidUrl.
        assertTrue(new DeepLink("https://example.org/page").isExternalLink());
        assertFalse(new DeepLink("epichttp://").isValidUrl());
        assertFalse(new DeepLink("messages").isValidUrl());
        // Equality here ignores the scheme, so the same feature and query under epicmychart match.
        assertTrue(link.isSchemeInsensitiveEqual("epicmychart://messages/?orgid=ORG1&WPRID=W9&x=1"));
        // a visit named by its plain CSN, as against an encrypted one
        String visit = "epichttp://" + DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT.getFeatureString();
        // The second constructor argument is the encrypted flag: 4002 gives false and Xy7Qa gives
        // true.
        assertEquals(new WPAPIActivityIdentifier.FutureAppointmentDetails("4002", false), new DeepLink(visit + "?csn=4002").getApiActivity());
        assertEquals(new WPAPIActivityIdentifier.FutureAppointmentDetails("Xy7Qa", true), new DeepLink(visit + "?csn=Xy7Qa").getApiActivity());
    }

    @Test
    public void executeRefusesBadAndExternalLinksAndWaitsForLogin() {
        Context context = RuntimeEnvironment.getApplication();
        Session.clearValues(); // no one logged in (the session is process-wide)
        // A link with no scheme fails as a bad URL and an https link as unsupported. Neither
        // leaves a pending link.
        assertSame(WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl,
                DeepLinkHandler.executeDeepLink(context, new DeepLink("no-scheme")));
        assertSame(WPAPIDeepLinkExecuteResult.ExecuteFailedExternalLinkUnsupported,
                DeepLinkHandler.executeDeepLink(context, new DeepLink("https://example.org/page")));
        assertFalse(DeepLinkHandler.hasPendingDeepLink());

        // With no session, a valid internal link is stored as pending and ExecutePendingLogin is
        // returned.
        assertSame(WPAPIDeepLinkExecuteResult.ExecutePendingLogin,
                DeepLinkHandler.executeDeepLink(context, new DeepLink("epichttp://messages")));
        assertTrue(DeepLinkHandler.hasPendingDeepLink());
        assertEquals("messages", DeepLinkHandler.currentDeepLink.getFeatureString());
        DeepLinkHandler.currentDeepLink = null; // leave no pending link for other tests
    }

    @Test
    public void linkOpeningTheAppWaitsForLoginThenOpensItsFeature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Session.clearValues();
        Portal.pointAppAtServer(context);
        // The app is started from the link and the login page is opened for org BCH, so the link
        // is pending before sign-in.
        Activity login = Portal.openLoginPage(Portal.startAppToLogin(Portal.link(context, "epichttp://messages")), "BCH", new ArrayList<>());
        assertTrue(DeepLinkHandler.hasPendingDeepLink());
        Portal.signIn(login, "arivera", "Blue-Kite-42");
        // The first activity started after sign-in is the one that is checked.
        Intent opened = Portal.await(() -> shadowOf(login).getNextStartedActivity());
        // The started intent carries fragment arguments whose web-view args name the page.
        // messages here shows the deep link was followed.
        MyChartWebArgs args = opened.getBundleExtra("fragmentArguments")
                .getParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
        assertEquals("messages", args.getPageUrl()); // the linked feature opens, not home
        // Opening the linked feature after login leaves no pending link.
        assertFalse(DeepLinkHandler.hasPendingDeepLink());
    }
}
