/*
 * Gives an organization's branding: an ARGB color for each named purpose, the URL of a background
 * image and a per-context flag named shouldTurnOffToDoTheme. Callers pass a BrandedColor together
 * with a Context and get back the color as an int.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

/**
 * The branding theme (colors and images) of an organization.
 */
public interface IPETheme {

    /**
     * The purposes a branded color can serve; the person colors come in seven numbered pairs,
     * PERSON_COLOR_n with PERSON_TEXT_COLOR_n for n from 1 to 7.
     */
    enum BrandedColor {
        TINT_COLOR,
        HEADER_TEXT_COLOR,
        HEADER_BACKGROUND_COLOR,
        BACKGROUND_COLOR,
        LINK_COLOR,
        BAR_TINT_COLOR,
        BAR_TEXT_COLOR,
        BAR_BUTTON_COLOR,
        STATUS_BAR_TINT_COLOR,
        POSITIVE_BACKGROUND_COLOR,
        INFORMATIONAL_BACKGROUND_COLOR,
        WARNING_BACKGROUND_COLOR,
        POSITIVE_BUTTON_COLOR,
        POSITIVE_BUTTON_TEXT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR,
        NEGATIVE_BUTTON_COLOR,
        NEGATIVE_BUTTON_TEXT_COLOR,
        NEGATIVE_TEXT_COLOR,
        LOGIN_BUTTON_COLOR,
        LOGIN_BUTTON_TEXT_COLOR,
        PERSON_COLOR_1,
        PERSON_COLOR_2,
        PERSON_COLOR_3,
        PERSON_COLOR_4,
        PERSON_COLOR_5,
        PERSON_COLOR_6,
        PERSON_COLOR_7,
        PERSON_TEXT_COLOR_1,
        PERSON_TEXT_COLOR_2,
        PERSON_TEXT_COLOR_3,
        PERSON_TEXT_COLOR_4,
        PERSON_TEXT_COLOR_5,
        PERSON_TEXT_COLOR_6,
        PERSON_TEXT_COLOR_7
    }

    /**
     * @return The color (ARGB int) the theme uses for the given purpose.
     */
    int getBrandedColor(Context context, BrandedColor color);

    String getBackgroundImageUrl();

    boolean shouldTurnOffToDoTheme(Context context);
}
