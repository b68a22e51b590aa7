/*
 * Declares the continuing care access checks and fragment builders. Unlike care team, both
 * fragment methods take an EncounterContext and a Context, so even the non-encounter variant needs
 * an encounter.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API of the continuing care (after-visit care plan) component.
 */
public interface IContinuingCareComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getContinuingCareAccess(PatientContext patientContext);

    ComponentAccessResult getEncounterContinuingCareAccess(EncounterContext encounterContext);

    // UI
    Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String title);

    Fragment getEncounterContinuingCareFragment(EncounterContext encounterContext, Context context, String title);
}
