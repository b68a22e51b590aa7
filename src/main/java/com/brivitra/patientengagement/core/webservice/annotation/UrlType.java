package com.brivitra.patientengagement.core.webservice.annotation;

/** The kinds of server URL a web service is sent to. */
public enum UrlType {
    Interconnect
}
