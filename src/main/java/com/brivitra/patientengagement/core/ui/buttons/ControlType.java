package com.brivitra.patientengagement.core.ui.buttons;

/** The kind of control a button announces itself as for accessibility. */
public enum ControlType {
    BUTTON,
    LINK
}
