package com.brivitra.patientengagement.core.utilities.color;

public class HuslColor {
}
