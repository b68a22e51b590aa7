/*
 * Package-private description of one HTTP exchange. It gives the method, timeout, headers and URL,
 * and a hook that writes a POST body. It also parses the response stream and its headers into T,
 * and has success and failure callbacks.
 */
package com.brivitra.patientengagement.core.webservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

interface IWebServiceTaskDescriptor<T> {
    boolean isPostRequest();
    long getTimeout();
    String getMethod();
    void writeRequestBody(OutputStream requestStream) throws WebServiceFailedException;
    HashMap<String, String> getHeaders();
    String getUrl();
    T readResponse(InputStream responseStream, Map<String, List<String>> headers) throws WebServiceFailedException;
    void onSuccess(T result);
    void onFailure(WebServiceFailedException exception);
}
