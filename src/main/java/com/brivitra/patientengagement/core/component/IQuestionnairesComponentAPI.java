/*
 * Declares what a questionnaires component exposes. There are four access queries: summary, list
 * and patient queries keyed by PatientContext, and one keyed by EncounterContext. There are
 * fragment factories for detail, list and encounter views. Two builders turn a patient context
 * plus extra Parameter entries into MyChartWebArgs.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public interface IQuestionnairesComponentAPI extends IComponentAPI
{
    // Permissions

    ComponentAccessResult getQuestionnaireSummaryAccess(PatientContext patientContext);
    ComponentAccessResult getQuestionnaireListAccess(PatientContext patientContext);
    ComponentAccessResult getPatientQuestionnairesAccess(PatientContext patientContext);
    ComponentAccessResult getEncounterQuestionnairesAccess(EncounterContext encounterContext);

    // UI
    Fragment getQuestionnaireDetailFragment(PatientContext patientContext, Context actCtx, String questionnaireId);

    Fragment getQuestionnairesFragment(PatientContext patientContext, Context actCtx);

    /**
     * Takes an EncounterContext named context, a separate Android Context named funcCtx, and a
     * display title.
     */
    Fragment getEncounterQuestionnairesFragment(EncounterContext context,
                                                Context funcCtx,
                                                String title);

    // Other
    MyChartWebArgs buildQuestionnaireWebArgs(PatientContext patientContext,
                                             ArrayList<Parameter> extraParameters);

    /**
     * Shares its parameter list and return type with buildQuestionnaireWebArgs, so the compiler
     * cannot catch a call to the wrong one of the two.
     */
    MyChartWebArgs buildQuestionnaireArgs(PatientContext patientContext,
                                          ArrayList<Parameter> extraParameters);

}
