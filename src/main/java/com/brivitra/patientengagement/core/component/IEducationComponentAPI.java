/*
 * Declares patient education access checks for the whole feature, the list, a single education
 * point and an encounter. It also declares the fragments for each of these views and a Bundle of
 * title arguments.
 */
package com.brivitra.patientengagement.core.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API of the patient education component.
 */
public interface IEducationComponentAPI extends IComponentAPI {
    // Permissions
    ComponentAccessResult getPatientEducationAccess(PatientContext patientContext);

    ComponentAccessResult getEducationListAccess(PatientContext patientContext);

    ComponentAccessResult getEducationPointAccess(PatientContext patientContext);

    ComponentAccessResult getEncounterEducationAccess(EncounterContext encounterContext);

    // Other
    Bundle buildEducationTitleArgs(PatientContext patientContext, String titleId);

    // UI
    Fragment getEducationListFragment(PatientContext patientContext, String title);

    /**
     * The button style uses the same MyChartWebViewFragment.ButtonStyle enum that the care team
     * and continuing care fragments pass as NONE.
     */
    Fragment getEducationPointFragment(PatientContext patientContext, String educationId, String taskId, String taskInstant,
                                       String title, boolean isStandalone, MyChartWebViewFragment.ButtonStyle buttonStyle, String educationKey);

    Fragment getEncounterEducationFragment(EncounterContext encounterContext, String title, boolean isStandalone);
}
