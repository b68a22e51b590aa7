/*
 * Gates the problem list on the PROBLEMLIST security point and builds an encounter-scoped web view
 * fragment for the "problemlist" page. The encounter check requires an encounter and then hands
 * the same context to the patient check, so both paths share one security test.
 */
package com.brivitra.patientengagement.problemlist;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Problem list: the patient's (or an encounter's) health issues on the "problemlist" MyChart web page.
 */
public class ProblemListComponentAPI implements IProblemListComponentAPI {
    @Override
    public ComponentAccessResult getProblemListAccess(PatientContext patientContext) {
        // Without a context or patient the answer is NOT_AUTHENTICATED. Otherwise PROBLEMLIST
        // alone decides between allowed and missing security.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return patientContext.getPatient().hasSecurityPoint("PROBLEMLIST")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult getEncounterProblemListAccess(EncounterContext encounterContext) {
        // An encounter context whose encounter is null is NOT_AUTHENTICATED even when its patient
        // holds PROBLEMLIST.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return getProblemListAccess(encounterContext);
    }

    @Override
    public Fragment getEncounterProblemListFragment(EncounterContext encounterContext, String title) {
        // Encounter args in all three context slots, the caller's title and no close button.
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "problemlist", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
