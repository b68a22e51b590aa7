/*
 * Declares what a documents component exposes: access queries keyed by encounter or by patient, a
 * patient-level documents fragment, and an encounter document detail fragment.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMyDocumentsComponentAPI extends IComponentAPI
{
    // Permissions
    ComponentAccessResult getEncounterDocumentsAccess(EncounterContext encounterContext);
    ComponentAccessResult getPatientDocumentsAccess(PatientContext patientContext);

    // UI
    Fragment getDocumentsFragment(PatientContext patientContext, Context context);
    /**
     * Takes two contexts: an EncounterContext named context and an Android Context named funcCtx,
     * so callers must keep them in that order. docId selects the document, and physicalPresence is
     * passed as a boolean flag.
     */
    Fragment getEncounterDocumentDetailFragment(EncounterContext context,
                                                Context funcCtx,
                                                String docId,
                                                boolean physicalPresence);

}
