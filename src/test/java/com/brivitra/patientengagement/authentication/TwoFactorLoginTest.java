/*
 * End-to-end Robolectric tests that drive the real login screen through Portal against a test
 * server, checking the two-step verification screen, the result it hands back to the login screen,
 * and what Session holds afterwards. Before each test the app is pointed at the server and Session
 * is emptied. The login activity and the two-factor intent are kept in fields:
 * signInToTwoFactorScreen sets them, and returnResult and afterVerified read them, so those two
 * helpers only work after it in the same test. Other tests cover turning the device, a wrong code,
 * backing out, a trusted device, declined terms and the component API's opt-in pages.
 */
package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import org.evtato.mybch.Portal;
import org.evtato.mybch.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.prelogin.TermsConditionsActivity;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.utilities.Session;
import portalserver.TwoFactorEndpoints;

/**
 * Logging in from the app's start with an account whose server asks for two-step verification (dkim at BCH: a code
 * by email or text message; rpatel: a code texted with the login), and logins that fail after the session was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Server area that records each code it sends and each trusted device, so tests read codes
     * from it rather than from a real message.
     */
    private final TwoFactorEndpoints server = Portal.server.area(TwoFactorEndpoints.class);

    @Before
    public void pointAppAtServer() throws Exception {
        Portal.pointAppAtServer(context);
        // Cleared after pointing the app, so a user logged in by an earlier test can't carry into
        // this one.
        Session.clearValues();
    }

    /**
     * Both fields are null until signInToTwoFactorScreen runs in the current test.
     */
    private Activity login;
    private Intent twoFactorIntent;

    private Activity signInToTwoFactorScreen() throws Exception {
        return signInToTwoFactorScreen("dkim", "Teal-Door-31");
    }

    /** Signs the account in on BCH's login page; returns the two-factor screen the login screen opened. */
    private Activity signInToTwoFactorScreen(String username, String password) throws Exception {
        login = Portal.openLoginPage(context, "BCH", new ArrayList<>());
        Portal.signIn(login, username, password);
        // Portal.await keeps calling the lambda until it returns non-null; getNextStartedActivity
        // is null until the login screen has started something.
        twoFactorIntent = Portal.await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(TwoFactorAuthenticationActivity.class.getName(), twoFactorIntent.getComponent().getClassName());
        return Portal.start(twoFactorIntent);
    }

    private static List<String> destinations(Activity screen) {
        // The options are the group's children in display order, and each is cast to RadioButton,
        // so any other child type would fail here.
        RadioGroup group = screen.findViewById(R.id.wp_two_factor_destinations);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Sends the code by text message, as the patient picks it; returns the code the message brought. */
    private String sendCodeByText(Activity screen) throws InterruptedException {
        RadioGroup group = screen.findViewById(R.id.wp_two_factor_destinations);
        // Child 1 is the second destination, the text message one, as destinations lists it.
        group.getChildAt(1).performClick();
        screen.findViewById(R.id.wp_two_factor_send_code).performClick();
        TextView message = screen.findViewById(R.id.wp_two_factor_message);
        // An empty message means the send request hasn't finished; waiting for text avoids reading
        // the code before the server has sent it.
        Portal.await(() -> message.getText().length() > 0 ? message : null);
        assertEquals("We sent you a code. Enter it below.", message.getText().toString());
        // The code comes from the server's record, not from the screen.
        return server.receivedCode("dkim");
    }

    private static void verify(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.wp_two_factor_code)).setText(code);
        screen.findViewById(R.id.wp_two_factor_verify).performClick();
    }

    /** The closed two-factor screen hands its result to the login screen, as Android does. */
    private void returnResult(Activity screen) {
        // Robolectric doesn't deliver results between activities, so the screen's result code is
        // fed to the login screen with null data, and idling the main looper runs what the login
        // does with it.
        shadowOf(login).receiveResult(twoFactorIntent, shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Once the verified screen closes and its result reaches the login screen: the screen the login then opens. */
    private Intent afterVerified(Activity screen) throws InterruptedException {
        // Waits for the screen to finish, so the result code passed on is the one set when
        // verification ended.
        Portal.await(() -> screen.isFinishing() ? screen : null);
        returnResult(screen);
        return Portal.await(() -> shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void twoFactorAccountLogsInWithTheCodeSentToItAndReachesHome() throws Exception {
        Activity screen = signInToTwoFactorScreen();
        // the account's masked destinations, the one it picks gets the code
        assertEquals(List.of("Email d*******@example.org", "Text message ********0142"), destinations(screen));
        verify(screen, sendCodeByText(screen));
        Intent home = afterVerified(screen);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The stored account id shows Session now holds the verified user, not just that home
        // opened.
        assertEquals("Z1014", Session.getUser().getAccountId());
    }

    @Test
    public void codeSentWithTheLoginIsAskedForWithoutChoosingWhereAndReachesHome() throws Exception {
        Activity screen = signInToTwoFactorScreen("rpatel", "Gold-Leaf-26");
        // With the code already sent at login, the prompt names its destination and the picker and
        // send button are hidden.
        assertEquals("We sent you a code (Text message ********0177). Enter it below.",
                ((TextView) screen.findViewById(R.id.wp_two_factor_prompt)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.wp_two_factor_destinations).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.wp_two_factor_send_code).getVisibility());
        verify(screen, server.receivedCode("rpatel"));
        Intent home = afterVerified(screen);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Z1015", Session.getUser().getAccountId());
    }

    @Test
    public void turningTheDeviceKeepsTheTwoFactorScreen() throws Exception {
        signInToTwoFactorScreen();
        // made again with its saved state, as Android does when the device turns
        Activity screen = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class, twoFactorIntent).setup().recreate().get();
        // Idling runs work the new screen posted, so the list is read only after it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Email d*******@example.org", "Text message ********0142"), destinations(screen));
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneThenAccepted() throws Exception {
        Activity screen = signInToTwoFactorScreen();
        String code = sendCodeByText(screen);
        // Enters a code sure to differ from the sent one: "000001" if the sent code is "000000",
        // otherwise "000000".
        verify(screen, code.equals("000000") ? "000001" : "000000");
        TextView message = screen.findViewById(R.id.wp_two_factor_message);
        // Waits for text starting with "The code", since the earlier "We sent you a code" message
        // is still shown until the refusal arrives.
        Portal.await(() -> message.getText().toString().startsWith("The code") ? message : null);
        assertEquals("The code you entered is not the one we sent. Check it and try again.", message.getText().toString());
        // A wrong code leaves the screen open so the right one can still be entered.
        assertFalse(screen.isFinishing());
        verify(screen, code);
        assertTrue(Portal.await(() -> screen.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void leavingTheTwoFactorScreenFailsTheLoginAndEndsTheSession() throws Exception {
        Activity screen = signInToTwoFactorScreen();
        // Backing out closes the screen without RESULT_OK, and returnResult passes that code on to
        // the login screen.
        screen.onBackPressed();
        returnResult(screen);
        // Waits for a dialog and takes its message view.
        TextView message = Portal.await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        assertEquals("Two-step verification could not be completed.", message.getText().toString());
        assertNull(Session.getUser());
        // Null here means the login screen opened nothing after the failed verification.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void trustedDeviceIsNotAskedForACodeAgain() throws Exception {
        // The try ensures the trusted device is forgotten even when an assertion fails, so later
        // tests on this account are still asked for a code.
        try {
            Activity screen = signInToTwoFactorScreen();
            String code = sendCodeByText(screen);
            ((CheckBox) screen.findViewById(R.id.wp_two_factor_trust_device)).setChecked(true);
            verify(screen, code);
            Activity home = Portal.start(afterVerified(screen));
            // Logging out clears the user, so the second sign-in below is a fresh login.
            WPAPIAuthentication.logout(home);
            assertNull(Session.getUser());

            Activity again = Portal.openLoginPage(context, "BCH", new ArrayList<>());
            Portal.signIn(again, "dkim", "Teal-Door-31");
            // With the device trusted, the second sign-in goes straight to MainActivity with no
            // two-factor screen.
            Intent next = Portal.await(() -> shadowOf(again).getNextStartedActivity());
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Z1014", Session.getUser().getAccountId());
        } finally {
            server.forgetTrustedDevices("dkim");
        }
    }

    @Test
    public void decliningTheTermsLeavesNoUserInTheSession() throws Exception {
        // A different organization, whose account must accept terms before login.
        Activity nch = Portal.openLoginPage(context, "NCH", new ArrayList<>());
        Portal.signIn(nch, "pmorgan", "Red-Boat-08");
        Intent termsIntent = Portal.await(() -> shadowOf(nch).getNextStartedActivity());
        assertEquals(TermsConditionsActivity.class.getName(), termsIntent.getComponent().getClassName());
        Activity terms = Portal.start(termsIntent);
        AlertDialog dialog = Portal.await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Result delivered by hand and the looper idled, as in returnResult.
        shadowOf(nch).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for a dialog other than the terms dialog just declined.
        TextView message = Portal.await(() -> ShadowDialog.getLatestDialog() == dialog ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        assertEquals("You must accept the terms and conditions to log in.", message.getText().toString());
        assertNull(Session.getUser());
    }

    /** The two-factor information the app loads for the logged-in user through the authentication component. */
    private static IAuthenticationComponentAPI.ITwoFactorInformation loadTwoFactorInformation(IAuthenticationComponentAPI api) throws InterruptedException {
        // A one-element array lets the callbacks store the outcome; an error is stored too, and
        // the cast below then fails the test.
        Object[] loaded = new Object[1];
        api.loadTwoFactorInformation(Session.getUserContext(), information -> loaded[0] = information, error -> loaded[0] = error);
        return (IAuthenticationComponentAPI.ITwoFactorInformation) Portal.await(() -> loaded[0]);
    }

    @Test
    public void optInPagesTurnTwoFactorOffAndOnWithASentCode() throws Exception {
        Activity screen = signInToTwoFactorScreen();
        verify(screen, sendCodeByText(screen));
        FragmentActivity home = (FragmentActivity) Portal.start(afterVerified(screen));
        IAuthenticationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // opted in: the opt-in page turns it off
        Fragment optOut = api.getFragmentForTwoFactorOptIn(Session.getUserContext(), loadTwoFactorInformation(api));
        // commitNow attaches the fragment at once, so requireView works on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, optOut).commitNow();
        assertEquals("Turn off two-step verification: we will no longer send you a code when you log in.",
                ((TextView) optOut.requireView().findViewById(R.id.wp_two_factor_prompt)).getText().toString());
        assertFalse(optOut.requireView().findViewById(R.id.wp_two_factor_trust_device).isShown());
        verifyOnPage(optOut, "Two-step verification is off.");
        // Reloaded from the server, so this checks the stored setting rather than the page's
        // state.
        assertFalse(loadTwoFactorInformation(api).isOptedIn());

        // the onboarding page offers opting in again
        Fragment onboarding = api.getFragmentForTwoFactorOnboarding(Session.getUserContext(), loadTwoFactorInformation(api));
        home.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, onboarding).commitNow();
        Portal.find(onboarding.requireView(), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button adds the send-and-verify steps as the onboarding page's first child fragment.
        verifyOnPage(onboarding.getChildFragmentManager().getFragments().get(0), "Two-step verification is on.");
        assertTrue(loadTwoFactorInformation(api).isOptedIn());
    }

    /** On a send-and-verify page: sends the code by text message and verifies it; the page then says the message. */
    private void verifyOnPage(Fragment steps, String message) throws InterruptedException {
        View view = steps.requireView();
        ((RadioGroup) view.findViewById(R.id.wp_two_factor_destinations)).getChildAt(1).performClick();
        view.findViewById(R.id.wp_two_factor_send_code).performClick();
        TextView shown = view.findViewById(R.id.wp_two_factor_message);
        Portal.await(() -> shown.getText().length() > 0 ? shown : null);
        ((EditText) view.findViewById(R.id.wp_two_factor_code)).setText(server.receivedCode("dkim"));
        view.findViewById(R.id.wp_two_factor_verify).performClick();
        // await returns the message only once the page shows exactly it, so this also waits out
        // any earlier text.
        assertEquals(message, Portal.await(() -> shown.getText().toString().equals(message) ? message : null));
    }
}
