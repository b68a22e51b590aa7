package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for the types of health card unavailable banner
 */
@SuppressWarnings("unused")
public enum HealthCardUnavailableBannerType {
    /**
     * The InfectionControlStatus banner getters also return NoBanner when the field is null, so a
     * missing banner and 0 look the same.
     */
    @SerializedName("0")
    NoBanner(0),

    @SerializedName("1")
    OrgUnsupportedBanner(1),

    @SerializedName("2")
    AllUnavailableBanner(2),

    @SerializedName("3")
    SomeUnavailableBanner(3),

    @SerializedName("4")
    AllUnreconciledBanner(4),

    @SerializedName("5")
    SomeUnreconciledBanner(5);

    private int _value;

    // A constructor, which must be private, for the enumeration is defined
    HealthCardUnavailableBannerType(int value) {
        _value = value;
    }

    /**
     * Return the HealthCardUnavailableBannerType with the given value, or null if none matches.
     */
    public static HealthCardUnavailableBannerType fromValue(int value) {
        for (HealthCardUnavailableBannerType option : values()) {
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
     * Only the two Some types are partial. The All types, OrgUnsupportedBanner and NoBanner are
     * not.
     */
    public boolean isPartialGeneration() {
        return this == SomeUnavailableBanner || this == SomeUnreconciledBanner;
    }
}
