package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for the current unscored status of the Covid Screen based on Answers Given for questionnaires
 */
@SuppressWarnings("unused")
public enum CovidQuestionnaireScreenStatusNoScore {
    /**
     * ScreenedError is also what getNonScoredScreeningStatus returns when the field is null, so a
     * missing value and a reported error look the same to callers.
     */
    @SerializedName("0")
    ScreenedError(0),

    @SerializedName("1")
    ScreenedNoSymptomsOrExposure(1),

    @SerializedName("2")
    ScreenedSymptoms(2),

    @SerializedName("3")
    ScreenedExposure(3),

    @SerializedName("4")
    ScreenedSymptomsAndExposure(4),

    @SerializedName("5")
    ScreenedNoRiskQuestions(5);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    CovidQuestionnaireScreenStatusNoScore(int value) {
        _value = value;
    }

    /**
     * Return the CovidQuestionnaireScreenStatusNoScore with the given value, or null if none matches.
     */
    public static CovidQuestionnaireScreenStatusNoScore fromValue(int value) {
        for (CovidQuestionnaireScreenStatusNoScore option : values()) {
            if (option.getValue() == value) {
                return option;
            }
        }
        return null;
    }
    public int getValue() {
        return _value;
    }

}
