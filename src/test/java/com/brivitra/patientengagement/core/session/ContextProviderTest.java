package com.brivitra.patientengagement.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Session;

@RunWith(RobolectricTestRunner.class)
public class ContextProviderTest {
    /**
     * ContextProvider is a singleton, so contexts made here share its state with every other test
     * in the same JVM.
     */
    private final ContextProvider provider = ContextProvider.getInstance();

    /** After a login the provider holds the session's organization, user and patients; contexts are made only for
     *  those, and resolve to what the session holds now: after the next login a context of the earlier one no longer resolves. */
    @Test
    public void contextsFollowTheLoggedInSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing first makes accesses 0 and 1 come only from this login, not from a session an
        // earlier test left behind.
        Session.clearValues();
        Portal.loginToHome(app, "arivera", "Blue-Kite-42");
        WebServer org = Session.getServer();
        IPEUser user = Session.getUser();
        IPEPatient self = Session.getPatientAccesses().get(0);
        IPEPatient sam = Session.getPatientAccesses().get(1);

        PatientContext context = provider.createPatientContext(org, user, sam);
        assertSame(org, context.getOrganization());
        assertSame(user, context.getUser());
        assertSame(sam, context.getPatient());
        // The person list starts with the user and then lists the patient accesses in session
        // order, whichever patient the context is for.
        assertEquals(Arrays.asList(user, self, sam), context.getPersonList());
        WebServer other = new WebServer();
        other.setOrgId("NCH");
        // An organization other than the logged-in one gives null rather than a context.
        assertNull(provider.createUserContext(other, user));

        Session.clearValues();
        Portal.loginToHome(app, "jlee", "Green-Lamp-17");
        // The context reads the session when asked, so after the second login it has no user or
        // patient, not the new session's.
        assertNull(context.getUser());
        assertNull(context.getPatient());
    }
}
