package com.brivitra.patientengagement.core.ui.buttons;

/** How prominent a button is drawn. */
public enum ButtonPriority {
    PRIMARY,
    SECONDARY,
    TERTIARY
}
