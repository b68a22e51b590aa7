package com.brivitra.patientengagement.core.ui.buttons;

/** The color family of a button. */
public enum ButtonTone {
    POSITIVE,
    NEUTRAL,
    NEGATIVE,
    CUSTOM
}
