/*
 * Parses the whole body as a JSON tree, strips a single wrapping property if there is one, and
 * then deserializes what is left into the target class with the shared Gson instance. Malformed
 * JSON and type mismatches are both turned into WebServiceFailedException naming that class.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Reads a Bedside JSON response, whose result comes wrapped in an object with a single
 * property (e.g. {"GetThingResult": {...}}), into an object of the given class.
 */
public class BedsideJsonResponseProcessor<T> implements IWebResponseProcessor<T> {
    private final Class<T> clazz;

    public BedsideJsonResponseProcessor(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T processResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException {
        try {
            JsonElement element = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            if (element.isJsonObject()) {
                JsonObject wrapper = element.getAsJsonObject();
                // Unwraps only when there is exactly one property: {"GetThingResult":{"A":1}}
                // becomes {"A":1}, while {"A":1,"B":2} is read whole. A result that itself has one
                // property, such as {"Items":[...]}, is unwrapped too and read as the array.
                if (wrapper.size() == 1) {
                    element = wrapper.entrySet().iterator().next().getValue();
                }
            }
            return GsonUtil.getGson().fromJson(element, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            throw new WebServiceFailedException("Unreadable response for " + clazz.getSimpleName(), e);
        }
    }
}
