/*
 * Keeps one process-wide map of extra header names and values, guarded by the instance lock on
 * every read and write.
 */
package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra HTTP header fields sent with every MyChart page a WebView loads.
 */
public class HttpHeaderFieldsManager {
    private static final HttpHeaderFieldsManager instance = new HttpHeaderFieldsManager();
    private final Map<String, String> headers = new HashMap<>();

    public static HttpHeaderFieldsManager getInstance() {
        return instance;
    }

    public synchronized void setHeaderField(String field, String value) {
        // A field already present has its value replaced, not duplicated.
        headers.put(field, value);
    }

    public synchronized void removeHeaderField(String field) {
        headers.remove(field);
    }

    public synchronized void removeAllHeaderFields() {
        headers.clear();
    }

    public synchronized Map<String, String> getHeaders() {
        // Returns a copy, so callers can iterate or pass it on while other threads change the
        // fields.
        return new HashMap<>(headers);
    }

    public Map<String, String> getHeaderFields() {
        return getHeaders();
    }
}
