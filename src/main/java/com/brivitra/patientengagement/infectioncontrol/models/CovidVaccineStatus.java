package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for the current status of the Covid Vaccine
 */
@SuppressWarnings("unused")
public enum CovidVaccineStatus {
    /**
     * Gson matches JSON values against these names; a value outside 0 to 4 deserializes to null.
     */
    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    Completed(2),

    @SerializedName("3")
    Unknown(3),

    @SerializedName("4")
    Hidden(4);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    CovidVaccineStatus(int value) {
        _value = value;
    }

    /**
     * Return the CovidVaccineStatus with the given value, or null if none matches.
     */
    public static CovidVaccineStatus fromValue(int value) {
        for (CovidVaccineStatus option : values()) {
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
     * Unknown and Hidden count as not started, the same as NotStarted.
     */
    public boolean isStarted() {
        return this == CovidVaccineStatus.Completed || this == CovidVaccineStatus.InProgress;
    }
}
