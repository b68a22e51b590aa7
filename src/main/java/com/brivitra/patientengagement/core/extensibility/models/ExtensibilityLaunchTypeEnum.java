package com.brivitra.patientengagement.core.extensibility.models;

/**
 * How an extensible link is to be launched.
 */
public enum ExtensibilityLaunchTypeEnum {
    UNKNOWN,
    WEB_INTERNAL,
    WEB_EXTERNAL,
    APP_EXTERNAL
}
