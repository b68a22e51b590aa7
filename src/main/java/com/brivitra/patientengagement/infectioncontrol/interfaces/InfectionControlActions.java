/*
 * Callbacks that infection control screens call on their host to ask for actions. These cover
 * updating or refreshing status, opening the questionnaire, vaccine history, test results, a
 * chosen screening or test result, the document download, help or the health wallet.
 */
package com.brivitra.patientengagement.infectioncontrol.interfaces;

import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PreviousScreeningSubmission;

/**
 * Interface for input devices (e.g., fragments and activities) to trigger actions related to covid
 */
public interface InfectionControlActions {
    /**
     * Hands over a status the caller already holds, whereas onStatusRefreshRequested asks for a
     * new one to be loaded.
     */
    void onStatusUpdated(InfectionControlStatus status);

    void onStatusRefreshRequested();

    void onQuestionnaireRequested();

    void onScreeningSubmissionSelected(PreviousScreeningSubmission previousScreeningSubmission);

    void onVaccineHistoryRequested();

    void onTestResultsRequested();

    void onTestResultSelected(CovidTestResult covidTestResult);

    void onDocumentDownloadRequested();

    void onHelpRequested();

    void onHealthWalletRequested();
}
