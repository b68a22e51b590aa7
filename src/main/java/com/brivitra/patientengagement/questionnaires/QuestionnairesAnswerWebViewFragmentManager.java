package com.brivitra.patientengagement.questionnaires;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web view manager for a questionnaire being answered; restored by class name from the fragment arguments.
 */
public class QuestionnairesAnswerWebViewFragmentManager extends MyChartWebViewFragmentManager {
}
