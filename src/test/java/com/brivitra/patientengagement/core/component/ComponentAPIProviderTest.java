package com.brivitra.patientengagement.core.component;

import static com.brivitra.patientengagement.core.Fakes.restrictedLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's MyBCHApplication is not in the build yet
public class ComponentAPIProviderTest {
    private final ComponentAPIProvider provider = ComponentAPIProvider.getInstance();

    @After
    public void tearDown() {
        provider.registerComponentAPI(ComponentAPIKey.ProblemList, null);
        RestrictedAccessSessionManager.getInstance().clearSession();
    }

    /** Registered as MyChartManager.init does, a component is found under its key as its own interface only;
     *  callers gate a feature on its access answer, and a missing component means no access (not a crash). */
    @Test
    public void registeredComponentServesCallersAndMissingOneDeniesAccess() {
        ProblemListComponentAPI problems = new ProblemListComponentAPI();
        provider.registerComponentAPI(ComponentAPIKey.ProblemList, problems);
        assertSame(problems, provider.getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class));
        assertNull(provider.getComponentAPI(ComponentAPIKey.ProblemList, IMedicationsComponentAPI.class));
        assertNull(provider.getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class));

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
