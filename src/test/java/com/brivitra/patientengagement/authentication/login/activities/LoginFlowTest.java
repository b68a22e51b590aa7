/*
 * Drives the login screen end to end under Robolectric against the local portal server. Each test
 * picks an organization from the phonebook, opens its login page and signs in, then checks the
 * screen, dialog or toast that follows and what Session holds. Session and saved preferences are
 * shared between tests, so the @Before step clears the session before each test. The static Portal
 * helpers do the navigation, and Portal.await keeps polling a condition until it returns a
 * non-null value.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.evtato.mybch.Portal;
import org.evtato.mybch.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.prelogin.PreferredProvidersActivity;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.utilities.PreferencesStore;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import epic.mychart.android.library.utilities.Session;

/** Logging in from the app's start against the portal stand-in: add an organization from the phonebook, then sign in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * The Robolectric application context, which every Portal helper here is given to build its
     * activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAppAtServer() throws Exception {
        // Runs before every test. The server address must be set before any page opens, and
        // clearing Session stops a user logged in by one test from breaking the
        // assertNull(Session.getUser()) checks of another.
        Portal.pointAppAtServer(context);
        Session.clearValues();
    }

    @Test
    public void choosingOrganizationFromPhonebookShowsItsLoginPage() throws Exception {
        List<String> listed = new ArrayList<>();
        // The list collects the organization ids the phonebook offered, in order, and choosing
        // "BCH" then opens its login page.
        Activity login = Portal.openLoginPage(context, "BCH", listed);
        assertEquals(List.of("BCH", "NCH"), listed);
        assertEquals("MyBCH", ((TextView) login.findViewById(R.id.wp_org_backup_name)).getText().toString());
        assertEquals("Flu shot clinics are open. Tap for more.", ((TextView) login.findViewById(R.id.wp_info_banner_text)).getText().toString());
        // the banner opens its long text
        login.findViewById(R.id.wp_info_banner).performClick();
        // The dialog shows up asynchronously, so await polls until a latest dialog exists and
        // holds the web view. The first getLatestDialog call only guards against null.
        WebView longText = Portal.await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.webView));
        assertTrue(shadowOf(longText).getLastLoadDataWithBaseURL().data.contains("Walk-in flu shot clinics run weekdays 8am-6pm at every location."));
    }

    @Test
    public void rightPasswordOpensHome() throws Exception {
        Activity login = Portal.openLoginPage(context, "BCH", new ArrayList<>());
        Portal.signIn(login, "arivera", "Blue-Kite-42");
        // A successful sign-in starts MainActivity from the login activity. The result is polled
        // because the authenticate call does not finish on the test thread.
        Intent home = Portal.await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Z1001", Session.getUser().getAccountId());
        // The account comes back with two patient accesses, and both are stored in Session.
        assertEquals(2, Session.getPatientAccesses().size());
        // The login activity finishes itself after starting home.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheCodesMessage() throws Exception {
        Activity login = Portal.openLoginPage(context, "BCH", new ArrayList<>());
        Portal.signIn(login, "arivera", "Blue-Kite-43");
        // A wrong password comes back as an answer with a failure status and is shown in an
        // alert's standard message view. No activity is started and no user is stored.
        TextView message = Portal.await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        assertEquals("The Username or Password you entered is incorrect.", message.getText().toString());
        assertNull(Session.getUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsCaughtBeforeAskingTheServer() throws Exception {
        Activity login = Portal.openLoginPage(context, "BCH", new ArrayList<>());
        // The empty password is reported in a toast with no await, so the check happens
        // synchronously inside signIn, before any server call.
        Portal.signIn(login, "arivera", "");
        assertEquals("Please enter your Password.", ShadowToast.getTextOfLatestToast());
        assertNull(Session.getUser());
    }

    @Test
    public void preferredOrganizationsAreSavedAndShownOnLogin() throws Exception {
        // Removing the saved list starts this test with no preferred organizations, whatever
        // earlier tests saved.
        PreferencesStore.remove(LoginLiveModel.PREF_WEBSERVERS); // none saved yet
        Portal.openLoginPage(context, "BCH", new ArrayList<>());
        // The second open adds NCH after the BCH saved by the first, so the list survives a
        // restart and grows in the order organizations were added.
        Activity login = Portal.openLoginPage(context, "NCH", new ArrayList<>()); // the app started again: BCH is kept
        // the vendor-submitted branded app keeps its own organization (no org id set: "self-submitted") first
        assertEquals(List.of("self-submitted", "BCH", "NCH"), WebServerPreferences.getWebServerOrgIds());
        assertEquals("NCH MyChart", ((TextView) login.findViewById(R.id.wp_org_backup_name)).getText().toString());

        // Opens the preferred-organizations screen, which lists what WebServerPreferences saved.
        PreferredProvidersActivity providers = (PreferredProvidersActivity) Portal.start(PreferredProvidersActivity.makeIntent(context, false));
        ListView list = providers.findViewById(R.id.PreferredProviders_List);
        assertEquals(4, list.getCount()); // the saved ones and "add organization"
        assertFalse(providers.onDragStart(0)); // the branded app's organization stays first
    }

    @Test
    public void logoutClearsSessionAndReturnsToLogin() throws Exception {
        // loginToHome runs the whole sign-in and returns the home activity, so logout starts from
        // a real session.
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        WPAPIAuthentication.logout(home);
        // Logout starts LoginActivity from home. await polls because the new activity is not
        // started at once.
        Intent next = Portal.await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Session.getUser());
        assertTrue(home.isFinishing());
    }
}
