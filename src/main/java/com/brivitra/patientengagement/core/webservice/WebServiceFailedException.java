package com.brivitra.patientengagement.core.webservice;

/** A web service failed: no connection, an HTTP error status, or a body that could not be read. */
public class WebServiceFailedException extends Exception {

    public WebServiceFailedException(String message) {
        super(message);
    }

    public WebServiceFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
