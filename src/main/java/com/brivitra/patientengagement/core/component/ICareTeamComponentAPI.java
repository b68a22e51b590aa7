/*
 * Declares the care team access checks and fragments, each in a patient form and an encounter
 * form; CareTeamComponentAPI implements them and returns NOT_AUTHENTICATED when the needed patient
 * or encounter is missing.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API of the care team component.
 */
public interface ICareTeamComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getCareTeamAccess(PatientContext patientContext);

    ComponentAccessResult getEncounterCareTeamAccess(EncounterContext encounterContext);

    // UI
    Fragment getCareTeamFragment(PatientContext patientContext, String title);

    Fragment getEncounterCareTeamFragment(EncounterContext encounterContext, String title);
}
