/*
 * Deserializes the whole body into the target class with the shared Gson instance. It also keeps
 * the user context the call is made for and exposes it through getUserContext.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Reads a MyChart JSON response body into an object of the given class with Gson. */
public class MyChartJsonResponseProcessor<T> implements IWebResponseProcessor<T> {
    private final Class<T> clazz;
    /**
     * Not used to read the body; it is only returned by getUserContext.
     */
    private final UserContext userContext;

    public MyChartJsonResponseProcessor(Class<T> clazz, UserContext userContext) {
        this.clazz = clazz;
        this.userContext = userContext;
    }

    /** The user context the response is read for. */
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public T processResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException {
        // A Void result skips reading entirely and yields null, whatever the body holds.
        if (clazz == Void.class) {
            return null;
        }
        try {
            // Gson returns null for an empty body, so the listener can get null for a 2xx response
            // with no content.
            return GsonUtil.getGson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), clazz);
        } catch (JsonParseException e) {
            throw new WebServiceFailedException("Unreadable response for " + clazz.getSimpleName(), e);
        }
    }
}
