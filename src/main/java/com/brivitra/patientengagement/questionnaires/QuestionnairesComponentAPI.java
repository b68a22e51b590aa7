/*
 * Gates questionnaires and builds web view fragments and args for the "questionnaires" page. All
 * four access methods end in getPatientQuestionnairesAccess, which allows a patient holding either
 * the HISTORYQUESTIONNAIRE or the GENERALQUESTIONNAIRE point. The encounter variant only adds a
 * check that an encounter is present. Patient-scoped fragments get their args from
 * buildQuestionnaireArgs, while the encounter fragment builds encounter args directly.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Questionnaires: the patient's (or an encounter's) questionnaires on the "questionnaires" MyChart web page.
 */
public class QuestionnairesComponentAPI implements IQuestionnairesComponentAPI {
    private static final String PAGE = "questionnaires";

    @Override
    public ComponentAccessResult getQuestionnaireSummaryAccess(PatientContext patientContext) {
        // Summary and list access are not checked separately; both give exactly the patient
        // answer.
        return getPatientQuestionnairesAccess(patientContext);
    }

    @Override
    public ComponentAccessResult getQuestionnaireListAccess(PatientContext patientContext) {
        return getPatientQuestionnairesAccess(patientContext);
    }

    @Override
    public ComponentAccessResult getPatientQuestionnairesAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Either point is enough: a patient with only GENERALQUESTIONNAIRE is allowed, and one
        // with neither gets MISSING_SECURITY.
        boolean allowed = patientContext.getPatient().hasSecurityPoint("HISTORYQUESTIONNAIRE")
                || patientContext.getPatient().hasSecurityPoint("GENERALQUESTIONNAIRE");
        return allowed ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult getEncounterQuestionnairesAccess(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // This runs only after the encounter guard, so an encounter context without an encounter
        // never reaches the security points.
        return getPatientQuestionnairesAccess(encounterContext);
    }

    @Override
    public Fragment getQuestionnaireDetailFragment(PatientContext patientContext, Context actCtx, String questionnaireId) {
        // singletonList is immutable, so it is copied into the ArrayList type that
        // buildQuestionnaireArgs takes. The single parameter is id=questionnaireId.
        MyChartWebArgs webArgs = buildQuestionnaireArgs(patientContext, new ArrayList<>(Collections.singletonList(new Parameter("id", questionnaireId))));
        // Only the detail view gets the answer manager and a close button; the list fragment
        // passes neither.
        return MyChartWebViewFragment.createWithDefaults(webArgs, new QuestionnairesAnswerWebViewFragmentManager(), null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public Fragment getQuestionnairesFragment(PatientContext patientContext, Context actCtx) {
        // Null extra parameters mean the list page opens with no id.
        return MyChartWebViewFragment.createWithDefaults(buildQuestionnaireArgs(patientContext, null), null, null, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public Fragment getEncounterQuestionnairesFragment(EncounterContext context, Context funcCtx, String title) {
        // Uses the encounter overload of the args instead of buildQuestionnaireArgs, so the
        // encounter context fills all three context slots.
        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, context, PAGE, null);
        return MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    @Override
    public MyChartWebArgs buildQuestionnaireWebArgs(PatientContext patientContext, ArrayList<Parameter> extraParameters) {
        // Delegates unchanged, so both public builders return identical args for the same input.
        return buildQuestionnaireArgs(patientContext, extraParameters);
    }

    @Override
    public MyChartWebArgs buildQuestionnaireArgs(PatientContext patientContext, ArrayList<Parameter> extraParameters) {
        return new MyChartWebArgs(patientContext, patientContext, PAGE, extraParameters);
    }
}
