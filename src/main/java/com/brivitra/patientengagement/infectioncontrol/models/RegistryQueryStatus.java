package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for the current status of the Registry Query
 */
@SuppressWarnings("unused")
public enum RegistryQueryStatus {
    /**
     * Gson matches JSON values against these names and fromValue against the ints. Values outside
     * 0 to 4 become null.
     */
    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    CompleteNewData(2),

    @SerializedName("3")
    CompleteNoData(3),

    @SerializedName("4")
    Disabled(4);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    RegistryQueryStatus(int value) {
        _value = value;
    }

    /**
     * Return the RegistryQueryStatus with the given value, or null if none matches.
     */
    public static RegistryQueryStatus fromValue(int value) {
        for (RegistryQueryStatus option : values()) {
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
