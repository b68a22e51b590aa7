package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * This is the interface for the bridging path for QuestionnairesComponent
 */

public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {
    /**
     * The type, procedureId and contactCsn values are passed as plain strings; the implementation
     * decides how they select a questionnaire.
     */
    Intent createQuestionnaireIntent(PatientContext patientContext, Context context, String type, String procedureId, String contactCsn);
}
