/*
 * Declares what a medications component exposes: an access query for an encounter, another for a
 * patient, and a factory that returns the encounter's medications fragment under a given title.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMedicationsComponentAPI extends IComponentAPI
{
    // Permissions
    ComponentAccessResult getEncounterMedicationsAccess(EncounterContext encounterContext);
    ComponentAccessResult getPatientMedicationsAccess(PatientContext patientContext);

    // UI
    Fragment getEncounterMedicationsFragment(EncounterContext encounterContext, String title);

}
