package com.brivitra.patientengagement.core.webservice;

/** Receives the failure of a web service on the main thread. */
public interface OnWebServiceErrorListener {
    void onWebServiceError(WebServiceFailedException exception);
}
