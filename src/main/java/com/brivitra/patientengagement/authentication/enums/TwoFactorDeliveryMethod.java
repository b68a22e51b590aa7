package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * The ways a two-factor code can be delivered.
 */
public enum TwoFactorDeliveryMethod {
    @SerializedName(value = "Email", alternate = {"email", "EMAIL"}) Email("email"),
    @SerializedName(value = "SMS", alternate = {"sms", "Sms"}) SMS("sms");

    private final String _value;

    TwoFactorDeliveryMethod(String value) {
        _value = value;
    }

    /**
     * @return The delivery method for a server value (case-insensitive), or null if it is unknown.
     */
    public static TwoFactorDeliveryMethod fromValue(String value) {
        for (TwoFactorDeliveryMethod method : values()) {
            if (method._value.equalsIgnoreCase(value == null ? null : value.trim())) {
                return method;
            }
        }
        return null;
    }
}
