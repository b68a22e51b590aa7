/*
 * Gates an encounter's requests on the REQUESTS security point and builds the web view fragment
 * for the "requests" page. There is no patient-only entry point.
 */
package com.brivitra.patientengagement.requests;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Requests: what the patient asked for during an encounter, on the "requests" MyChart web page.
 */
public class RequestsComponentAPI implements IRequestsComponentAPI {
    @Override
    public ComponentAccessResult getEncounterRequestsAccess(EncounterContext encounterContext) {
        // The patient is null-checked directly on the encounter context, so a missing context,
        // patient or encounter each gives NOT_AUTHENTICATED before the security point is
        // consulted.
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Once both are present, REQUESTS alone decides between ACCESS_ALLOWED and
        // MISSING_SECURITY.
        return encounterContext.getPatient().hasSecurityPoint("REQUESTS")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public Fragment getEncounterRequestsFragment(EncounterContext encounterContext, Context context, String title) {
        // Encounter args in all three context slots, the caller's title and no close button.
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "requests", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
