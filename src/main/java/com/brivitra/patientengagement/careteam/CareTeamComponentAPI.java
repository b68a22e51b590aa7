/*
 * Decides whether the care team page may be shown and builds the web view fragment that shows it,
 * either for a patient or for a single encounter. The encounter checks first require an encounter
 * and then reuse the patient checks, passing the EncounterContext where a PatientContext is
 * expected.
 */
package com.brivitra.patientengagement.careteam;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Care team: the patient's (or an encounter's) providers on the "careteam" MyChart web page.
 */
public class CareTeamComponentAPI implements ICareTeamComponentAPI {
    @Override
    public ComponentAccessResult getCareTeamAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Access needs the PROVIDERWIDGETLIST security point; a logged-in patient without it gets
        // MISSING_SECURITY rather than NOT_AUTHENTICATED.
        return patientContext.getPatient().hasSecurityPoint("PROVIDERWIDGETLIST")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult getEncounterCareTeamAccess(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // An encounter context that has an encounter but no patient still ends as
        // NOT_AUTHENTICATED through getCareTeamAccess.
        return getCareTeamAccess(encounterContext);
    }

    @Override
    public Fragment getCareTeamFragment(PatientContext patientContext, String title) {
        // No access check is made here; the same context is passed for both leading MyChartWebArgs
        // arguments, and "careteam" names the page.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "careteam", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getEncounterCareTeamFragment(EncounterContext encounterContext, String title) {
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "careteam", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
