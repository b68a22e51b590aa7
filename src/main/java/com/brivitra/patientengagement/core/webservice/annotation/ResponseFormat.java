package com.brivitra.patientengagement.core.webservice.annotation;

/** How the body of a web response is read. */
public enum ResponseFormat {
    JSON,
    JSONWrappedBedside
}
