package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** Reads the body of a web response into the result object. */
public interface IWebResponseProcessor<T> {
    T processResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException;
}
