package com.brivitra.patientengagement.authentication.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.evtato.mybch.Portal;
import org.evtato.mybch.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.utilities.Session;

/** Logging in from the app's start against the portal stand-in: add an organization from the phonebook, then sign in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAppAtServer() throws Exception {
        Portal.pointAppAtServer(context);
        Session.clearValues();
    }

    @Test
    public void choosingOrganizationFromPhonebookShowsItsLoginPage() throws Exception {
        List<String> listed = new ArrayList<>();
        Activity login = Portal.openLoginPage(context, "BCH", listed);
        assertEquals(List.of("BCH", "NCH"), listed);
        assertEquals("MyBCH", ((TextView) login.findViewById(R.id.wp_org_backup_name)).getText().toString());
        assertEquals("Flu shot clinics are open. Tap for more.", ((TextView) login.findViewById(R.id.wp_info_banner_text)).getText().toString());
    }

    @Test
    public void rightPasswordOpensHome() throws Exception {
        Activity login = Portal.openLoginPage(context, "BCH", new ArrayList<>());
        Portal.signIn(login, "arivera", "Blue-Kite-42");
        Intent home = Portal.await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Z1001", Session.getUser().getAccountId());
        assertEquals(2, Session.getPatientAccesses().size());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheCodesMessage() throws Exception {
        Activity login = Portal.openLoginPage(context, "BCH", new ArrayList<>());
        Portal.signIn(login, "arivera", "Blue-Kite-43");
        TextView message = Portal.await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        assertEquals("The Username or Password you entered is incorrect.", message.getText().toString());
        assertNull(Session.getUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
