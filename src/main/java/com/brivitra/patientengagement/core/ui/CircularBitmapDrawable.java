package com.brivitra.patientengagement.core.ui;

public class CircularBitmapDrawable {
}
