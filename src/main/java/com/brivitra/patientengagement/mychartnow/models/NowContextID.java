package com.brivitra.patientengagement.mychartnow.models;

/**
 * The identifier of the MyChart Now context (the current hospital stay) a patient is in.
 */
public final class NowContextID {
    private final String value;

    private NowContextID(String value) {
        this.value = value;
    }

    /**
     * @return The Now context for the given server value, or null when the patient is in no Now context.
     */
    public static NowContextID getValueFromString(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return new NowContextID(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
