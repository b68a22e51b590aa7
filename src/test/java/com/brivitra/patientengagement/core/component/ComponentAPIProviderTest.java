/*
 * Checks the component registry singleton. A lookup by key returns the registered object only when
 * it implements the requested interface, and the Problems feature's access check depends both on
 * that registration and on the patient's security. The provider is shared across tests, and this
 * test unregisters the problem-list component. The @After step therefore registers a fresh
 * ProblemListComponentAPI under its key again.
 */
package com.brivitra.patientengagement.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;

@RunWith(RobolectricTestRunner.class)
public class ComponentAPIProviderTest {
    /**
     * The app-wide singleton, so changes made here stay visible to later tests unless they are
     * undone.
     */
    private final ComponentAPIProvider provider = ComponentAPIProvider.getInstance();

    @After
    public void tearDown() {
        provider.registerComponentAPI(ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
    }

    /** Registered by the app's start (MyChartManager.init), a component is found under its key as its own
     *  interface only; callers gate a feature on its access answer, and a missing component means no access. */
    @Test
    public void registeredComponentServesCallersAndMissingOneDeniesAccess() throws Exception {
        IProblemListComponentAPI problems = provider.getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
        assertTrue(problems instanceof ProblemListComponentAPI);
        // Asking under a registered key for an interface the object does not implement gives null,
        // not a cast failure. An unregistered key gives null as well.
        assertNull(provider.getComponentAPI(ComponentAPIKey.ProblemList, IMedicationsComponentAPI.class));
        assertNull(provider.getComponentAPI(ComponentAPIKey.WebUploadBridging, IMedicationsComponentAPI.class));

        Session.clearValues();
        Portal.loginToHome(RuntimeEnvironment.getApplication(), "arivera", "Blue-Kite-42");
        PatientContext allowed = Session.getPatientContext(); // Alex's access has PROBLEMLIST, Sam's has not
        // Builds a context for the same logged-in user's second patient access, to compare it with
        // the session's default context.
        PatientContext lacking = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(),
                Session.getPatientAccesses().get(1));
        assertTrue(MyChartNowFeatureType.Problems.hasSecurityForPatient(allowed));
        assertFalse(MyChartNowFeatureType.Problems.hasSecurityForPatient(lacking));
        assertEquals(ComponentAccessResult.MISSING_SECURITY, problems.getProblemListAccess(lacking));
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, problems.getProblemListAccess(null));

        // After the component is unregistered, the context that was allowed loses access. The
        // feature check therefore needs the registered component as well as the patient's
        // security.
        provider.registerComponentAPI(ComponentAPIKey.ProblemList, null);
        assertFalse(MyChartNowFeatureType.Problems.hasSecurityForPatient(allowed));
    }
}
