/*
 * Grants the continuing care page to any context with a patient and builds its web view fragment
 * from an encounter context. Unlike care team, access needs no security point. Both fragment
 * methods produce the same fragment, because the encounter variant delegates to the other.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Continuing care: an encounter's after-visit care plan on the "continuingcare" MyChart web page.
 */
public class ContinuingCareComponentAPI implements IContinuingCareComponentAPI {
    @Override
    public ComponentAccessResult getContinuingCareAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Any context whose patient is non-null is allowed; this check has no MISSING_SECURITY
        // case.
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult getEncounterContinuingCareAccess(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // An encounter context needs both an encounter and a patient; missing either one gives
        // NOT_AUTHENTICATED.
        return getContinuingCareAccess(encounterContext);
    }

    @Override
    public Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String title) {
        // No access check happens here; the encounter context is passed for each of the three
        // leading MyChartWebArgs arguments.
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "continuingcare", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getEncounterContinuingCareFragment(EncounterContext encounterContext, Context context, String title) {
        return getContinuingCareFragment(encounterContext, context, title);
    }
}
