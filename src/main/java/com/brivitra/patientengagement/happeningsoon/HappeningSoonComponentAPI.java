/*
 * Controls access to the happening-soon page and builds it. Access needs a context that has both a
 * patient and an encounter. The fragment is a MyChart web view opened on the "happeningsoon" page
 * with that encounter context. getEncounterHappeningSoonFragment does not check for null, so it
 * depends on a context that passed the access check.
 */
package com.brivitra.patientengagement.happeningsoon;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Happening soon: an encounter's hospital schedule on the "happeningsoon" MyChart web page.
 */
public class HappeningSoonComponentAPI implements IHappeningSoonComponentAPI {
    @Override
    public ComponentAccessResult getEncounterHappeningSoonAccess(EncounterContext encounterContext) {
        // A missing context, patient or encounter is reported as not authenticated, not as a
        // denial.
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getEncounterHappeningSoonFragment(EncounterContext encounterContext) {
        // The one encounter context fills all three context arguments, and "happeningsoon" names
        // the web page to load.
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "happeningsoon", null);
        // ButtonStyle.NONE shows the web page with no extra buttons.
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
