/*
 * Gates the patient's documents on the MYDOCUMENTS security point and builds web view fragments
 * for the "documents" page. It offers either the whole list for a patient or one document within
 * an encounter. The encounter access check first requires an encounter and then reuses the patient
 * check. The detail fragment passes the document id and a presence flag as page parameters.
 */
package com.brivitra.patientengagement.mydocuments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

/**
 * My Documents: the patient's documents on the "documents" MyChart web page.
 */
public class MyDocumentsComponentAPI implements IMyDocumentsComponentAPI {
    @Override
    public ComponentAccessResult getEncounterDocumentsAccess(EncounterContext encounterContext) {
        // A missing encounter gives NOT_AUTHENTICATED before the patient is looked at.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The EncounterContext is used as a PatientContext here, so both paths share one
        // MYDOCUMENTS test.
        return getPatientDocumentsAccess(encounterContext);
    }

    @Override
    public ComponentAccessResult getPatientDocumentsAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return patientContext.getPatient().hasSecurityPoint("MYDOCUMENTS")
                ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public Fragment getDocumentsFragment(PatientContext patientContext, Context context) {
        // Patient args with no extra parameters; the fragment gets no title and no close button.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "documents", null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getEncounterDocumentDetailFragment(EncounterContext encounterContext, Context context, String docId, boolean physicalPresence) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("docId", docId));
        // The flag is sent as text: true becomes physicalPresence=1 and false becomes
        // physicalPresence=0.
        parameters.add(new Parameter("physicalPresence", physicalPresence ? "1" : "0"));
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "documents", parameters);
        // Unlike the list, the detail view gets a close button.
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }
}
