package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for the current status of the Covid Screen based on Answers Given for questionnaires
 */
@SuppressWarnings("unused")
public enum CovidQuestionnaireScreenStatus {
    /**
     * Gson matches JSON values against these names and fromValue against the ints, so each name
     * must equal its int. A value outside 0 to 5 becomes null.
     */
    @SerializedName("0")
    NotScreened(0),

    @SerializedName("1")
    ScreenedLowRisk(1),

    @SerializedName("2")
    ScreenedMediumRisk(2),

    @SerializedName("3")
    ScreenedHighRisk(3),

    @SerializedName("4")
    ScreenedPositiveTest(4),

    @SerializedName("5")
    ScreenedNoScore(5);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    CovidQuestionnaireScreenStatus(int value) {
        _value = value;
    }

    /**
     * Return the CovidQuestionnaireScreenStatus with the given value, or null if none matches.
     */
    public static CovidQuestionnaireScreenStatus fromValue(int value) {
        for (CovidQuestionnaireScreenStatus option : values()) {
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
