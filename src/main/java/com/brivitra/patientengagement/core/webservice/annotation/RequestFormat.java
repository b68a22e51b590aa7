package com.brivitra.patientengagement.core.webservice.annotation;

/** How the parameters of a web request are sent. */
public enum RequestFormat {
    Get,
    JSON
}
