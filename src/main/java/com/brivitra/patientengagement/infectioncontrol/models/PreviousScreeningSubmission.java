/*
 * Gson-mapped record of one past screening submission, holding its answer date, screening link and
 * scored and unscored statuses. It is the type handed to onScreeningSubmissionSelected in
 * InfectionControlActions.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Model for historical screening submissions.
 */
@SuppressWarnings("unused")
public class PreviousScreeningSubmission implements Serializable {

    @SerializedName("AnswerDateISO")
    private String answerDateIso;

    @SerializedName("AnswerID")
    private String answerId;

    @SerializedName("ScreeningEpicHttp")
    private String screeningEpicHttp;

    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus screeningStatus;

    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore nonScoredScreeningStatus;

    /**
     * Falls back to ScreenedError when the value is missing or unrecognized, the same rule
     * InfectionControlStatus applies.
     */
    public CovidQuestionnaireScreenStatusNoScore getNonScoredScreeningStatus() {
        if (nonScoredScreeningStatus == null) {
            return CovidQuestionnaireScreenStatusNoScore.ScreenedError;
        } else {
            return nonScoredScreeningStatus;
        }
    }

    @SerializedName("ScreeningStatusDescription")
    private String screeningStatusDescription;

    /**
     * Parses the stored ISO text on every call. A missing value gives whatever DateUtil.parseDate
     * returns for null.
     */
    public Date getAnswerDate() {
        return DateUtil.parseDate(answerDateIso);
    }

    public String getScreeningEpicHttp() {
        return screeningEpicHttp;
    }

    /**
     * No fallback here, so the value is null when missing or unrecognized.
     */
    public CovidQuestionnaireScreenStatus getScreeningStatus() {
        return screeningStatus;
    }
}
