/*
 * Declares what a test results component exposes: patient-level access queries, and a builder that
 * packs a patient context, genToken and extra Parameter entries into a Bundle. It also declares
 * getters for title, description and empty-state text, plus fragment factories for the results
 * list, an encounter view and a per-type summary.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

public interface ITestResultsComponentAPI extends IComponentAPI
{

    // Permissions
    ComponentAccessResult getTestResultsAccess(PatientContext patientContext);
    ComponentAccessResult getResultsSummaryAccess(PatientContext patientContext);

    // Other
    Bundle buildTestResultsArgs(PatientContext patientContext, Context context, String genToken, List<Parameter> extraParameters);
    /**
     * Takes a result type as a string, the same form getTestResultSummaryFragment accepts, and
     * answers with a boolean.
     */
    boolean hasTestResult(PatientContext context, String resultTypeString);
    String getResultsTitle();
    String getResultsDescription();
    String getResultsEmptyMessage();

    // UI
    Fragment getTestResultsFragment(PatientContext context, String genToken, String resultsTitle);
    /**
     * This is the only factory here keyed by an EncounterContext. The others take a
     * PatientContext.
     */
    Fragment getEncounterTestResultsFragment(EncounterContext context, String title);
    Fragment getTestResultSummaryFragment(PatientContext context, String resultTypeString);
}
