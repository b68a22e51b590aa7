/*
 * Enumerates four navigation types, carrying nothing but their names.
 */
package com.brivitra.patientengagement.core.component;

public enum NavigationType {
    NEW_WORKFLOW, DRILLDOWN, REPLACEMENT, ALERT
}
