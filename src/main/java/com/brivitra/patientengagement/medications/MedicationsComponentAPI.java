/*
 * Decides whether the medication list may be shown and builds the web view fragment that shows it.
 * Both access checks end in the same MEDSREVIEW security-point test; the encounter check only adds
 * a guard that an encounter is present. The fragment method opens the "medications" page for an
 * encounter, using the caller's title.
 */
package com.brivitra.patientengagement.medications;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Medications: the patient's (or an encounter's) medication list on the "medications" MyChart web page.
 */
public class MedicationsComponentAPI implements IMedicationsComponentAPI {
    @Override
    public ComponentAccessResult getEncounterMedicationsAccess(EncounterContext encounterContext) {
        // An encounter context without an encounter reports NOT_AUTHENTICATED here even when its
        // patient is set, so the security point is never checked in that case.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The EncounterContext is passed where a PatientContext is expected, so the encounter path
        // reuses the same patient null check and MEDSREVIEW test.
        return getPatientMedicationsAccess(encounterContext);
    }

    @Override
    public ComponentAccessResult getPatientMedicationsAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // There are three outcomes in all: NOT_AUTHENTICATED without a patient, ACCESS_ALLOWED
        // with MEDSREVIEW, and MISSING_SECURITY otherwise.
        return patientContext.getPatient().hasSecurityPoint("MEDSREVIEW")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public Fragment getEncounterMedicationsFragment(EncounterContext encounterContext, String title) {
        // The encounter overload of the args takes the same context in all three context slots,
        // and no extra page parameters are sent.
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "medications", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
