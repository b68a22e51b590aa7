package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for the current status of the vaccine PDF document
 */
@SuppressWarnings("unused")
public enum CovidPDFDocumentStatus {
    /**
     * Gson matches JSON values against these names and fromValue against the ints, so the two must
     * stay equal.
     */
    @SerializedName("0")
    DocumentNotGenerated(0),

    @SerializedName("1")
    GeneratingDocument(1),

    @SerializedName("2")
    DocumentGenerated(2);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    CovidPDFDocumentStatus(int value) {
        _value = value;
    }

    /**
     * Return the CovidPDFDocumentStatus with the given value, or null if none matches.
     */
    public static CovidPDFDocumentStatus fromValue(int value) {
        // An unmatched value returns null, so callers need a null check.
        for (CovidPDFDocumentStatus option : values()) {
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
