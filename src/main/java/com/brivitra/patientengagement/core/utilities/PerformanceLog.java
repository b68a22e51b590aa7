package com.brivitra.patientengagement.core.utilities;

/**
 * One performance test run recorded by {@link PerformanceLogger}.
 */
public class PerformanceLog {
}
