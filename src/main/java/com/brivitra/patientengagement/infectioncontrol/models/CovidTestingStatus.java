package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for current status of the Covid Testing
 */
@SuppressWarnings("unused")
public enum CovidTestingStatus {
    /**
     * Gson matches JSON values against these names; a value outside 0 to 3 deserializes to null.
     */
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Detected(1),

    @SerializedName("2")
    NotDetected(2),

    @SerializedName("3")
    Pending(3);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    CovidTestingStatus(int value) {
        _value = value;
    }

    /**
     * Return the CovidTestingStatus with the given value, or null if none matches.
     */
    public static CovidTestingStatus fromValue(int value) {
        for (CovidTestingStatus option : values()) {
            if (option.getValue() == value) {
                return option;
            }
        }
        return null;
    }
    public int getValue() {
        return _value;
    }

    /**
     * Only Detected and NotDetected count; Unknown and Pending are not resulted.
     */
    public boolean isResulted() {
        return this == CovidTestingStatus.Detected || this == CovidTestingStatus.NotDetected;
    }
}
