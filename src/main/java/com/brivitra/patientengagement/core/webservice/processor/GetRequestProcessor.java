/*
 * Builds a GET request by adding each non-null parameter to the query string of the URL; no body
 * is ever written.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import android.net.Uri;

import java.io.OutputStream;
import java.util.Map;

/** Sends the parameters as the query string of a GET request. */
public class GetRequestProcessor implements IWebRequestProcessor {

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String processUrl(String url, Map<String, Object> parameters) {
        // With no parameters the URL string is returned untouched, not re-serialized through Uri.
        if (parameters.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (parameter.getValue() != null) {
                // Null values are skipped; others go through String.valueOf and are encoded by
                // Uri.Builder, so 5 becomes "5" and a space becomes "%20".
                builder.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
            }
        }
        return builder.build().toString();
    }

    @Override
    public void writeRequest(OutputStream stream, Map<String, Object> parameters) {
    }
}
