package com.brivitra.patientengagement.core.webservice.processor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/** Puts the parameters of a web service into its request: the URL, or a body. */
public interface IWebRequestProcessor {
    /** The HTTP method: "GET" or "POST". */
    String getMethod();

    /** The Content-Type of the body, or null when there is none. */
    String getContentType();

    String processUrl(String url, Map<String, Object> parameters);

    void writeRequest(OutputStream stream, Map<String, Object> parameters) throws IOException;
}
