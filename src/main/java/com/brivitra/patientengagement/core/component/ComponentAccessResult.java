package com.brivitra.patientengagement.core.component;

/**
 * Whether a component feature can be accessed in a given context, and if not, why.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE
}
