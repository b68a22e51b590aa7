/*
 * Declares what a problem list component exposes: access queries for patient scope and encounter
 * scope, and a fragment factory for encounter scope only, which also takes a display title.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IProblemListComponentAPI extends IComponentAPI
{
    // Permissions
    ComponentAccessResult getProblemListAccess(PatientContext patientContext);
    ComponentAccessResult getEncounterProblemListAccess(EncounterContext encounterContext);

    // UI
    Fragment getEncounterProblemListFragment(EncounterContext context, String title);
}
