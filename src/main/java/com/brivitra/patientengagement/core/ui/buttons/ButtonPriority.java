package com.brivitra.patientengagement.core.ui.buttons;

public enum ButtonPriority {
}
