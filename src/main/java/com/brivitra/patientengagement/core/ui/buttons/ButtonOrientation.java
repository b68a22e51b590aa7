package com.brivitra.patientengagement.core.ui.buttons;

/** How a set of buttons is laid out. */
public enum ButtonOrientation {
    HORIZONTAL,
    VERTICAL
}
