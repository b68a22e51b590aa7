package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sends the parameters as the properties of a JSON object in the body of a POST request. */
public class JsonRequestProcessor implements IWebRequestProcessor {

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public String processUrl(String url, Map<String, Object> parameters) {
        return url;
    }

    @Override
    public void writeRequest(OutputStream stream, Map<String, Object> parameters) throws IOException {
        stream.write(GsonUtil.getGson().toJson(parameters).getBytes(StandardCharsets.UTF_8));
    }
}
