package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * A list of actions that can be taken on a recon option
 */
@SuppressWarnings("unused")
public enum PatientReconAction {
    /**
     * The numbers are not contiguous: 0, then 46 and 47. The Gson names and fromValue must use
     * these exact values, and anything else yields null.
     */
    @SerializedName("0")
    None(0),

    @SerializedName("46")
    Add(46),

    @SerializedName("47")
    Remove(47);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    PatientReconAction(int value) {
        _value = value;
    }

    /**
     * Return the PatientReconAction with the given value, or null if none matches.
     */
    public static PatientReconAction fromValue(int value) {
        for (PatientReconAction option : values()) {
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
