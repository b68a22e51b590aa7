package com.brivitra.patientengagement.core.utilities;

public class DateUtil {
}
