/*
 * Holds, in one shared object, a test name, start, end and continue marker labels, an active index
 * starting at -1, a current PerformanceLog and a list of logs.
 */
package com.brivitra.patientengagement.core.utilities

object PerformanceLogger {
    private var testName:String = "Perf Test"
    private var startMarker:String = "Start"
    private var endMarker:String = "End"
    private var continueMarker:String = "Continue"
    private var activeIndex:Int = -1
    private var currentLog: PerformanceLog = PerformanceLog()
    private var logs:MutableList<PerformanceLog> = mutableListOf()
}
