package com.brivitra.patientengagement.core.webservice;

/** Receives the parsed response of a web service on the main thread. */
public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T result);
}
