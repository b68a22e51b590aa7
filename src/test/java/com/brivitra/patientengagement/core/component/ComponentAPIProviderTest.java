package com.brivitra.patientengagement.core.component;

import static com.brivitra.patientengagement.core.Fakes.restrictedLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentAPIProviderTest {
    private final ComponentAPIProvider provider = ComponentAPIProvider.getInstance();

    @After
    public void tearDown() {
        provider.registerComponentAPI(ComponentAPIKey.ProblemList, null);
        RestrictedAccessSessionManager.getInstance().clearSession();
    }

    /** Registered by the app's start (MyChartManager.init), a component is found under its key as its own
     *  interface only; callers gate a feature on its access answer, and a missing component means no access. */
    @Test
    public void registeredComponentServesCallersAndMissingOneDeniesAccess() {
        IProblemListComponentAPI problems = provider.getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
        assertTrue(problems instanceof ProblemListComponentAPI);
        assertNull(provider.getComponentAPI(ComponentAPIKey.ProblemList, IMedicationsComponentAPI.class));
        assertNull(provider.getComponentAPI(ComponentAPIKey.WebUploadBridging, IMedicationsComponentAPI.class));

        PatientContext allowed = restrictedLogin(null, "PROBLEMLIST");
        PatientContext lacking = restrictedLogin(null, "MEDICATIONS");
        assertTrue(MyChartNowFeatureType.Problems.hasSecurityForPatient(allowed));
        assertFalse(MyChartNowFeatureType.Problems.hasSecurityForPatient(lacking));
        assertEquals(ComponentAccessResult.MISSING_SECURITY, problems.getProblemListAccess(lacking));
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, problems.getProblemListAccess(null));

        provider.registerComponentAPI(ComponentAPIKey.ProblemList, null);
        assertFalse(MyChartNowFeatureType.Problems.hasSecurityForPatient(allowed));
    }
}
