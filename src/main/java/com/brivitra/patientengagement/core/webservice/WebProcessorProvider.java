/*
 * Maps request and response format enums to processor instances. Each call creates a new object. A
 * format without a case yields null, so callers such as the video requests must pass a supported
 * value.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.BedsideJsonResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

public final class WebProcessorProvider {

    public static IWebRequestProcessor createRequestProcessor(RequestFormat requestFormat) {
        // Get selects GetRequestProcessor and JSON selects JsonRequestProcessor; any other
        // RequestFormat returns null.
        switch (requestFormat) {
            case Get:
                return new GetRequestProcessor();
            case JSON:
                return new JsonRequestProcessor();
            default: return null;
        }
    }

    public static <T> IWebResponseProcessor<T> createResponseProcessor(ResponseFormat responseFormat, Class<T> clazz, UserContext userContext) {
        // JSON builds a processor that keeps the user context, while JSONWrappedBedside builds one
        // from the class alone and ignores userContext.
        switch (responseFormat) {
            case JSON:
                return new MyChartJsonResponseProcessor<T>(clazz, userContext);
            case JSONWrappedBedside:
                return new BedsideJsonResponseProcessor<T>(clazz);
            default: return null;
        }
    }

    /**
     * Alias of createRequestProcessor; despite the name, it returns a new processor on each call,
     * not a cached one.
     */
    public static IWebRequestProcessor getRequestProcessor(RequestFormat requestFormat) {
        return createRequestProcessor(requestFormat);
    }

    /**
     * Alias of createResponseProcessor, which also creates a new processor each time.
     */
    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat responseFormat, Class<T> clazz, UserContext userContext) {
        return createResponseProcessor(responseFormat, clazz, userContext);
    }

    /**
     * Create a response processor for the given {@code ResponseFormat} and {@code Class}
     * without a user context.
     */
    public static <T> IWebResponseProcessor<T> createDefaultResponseProcessor(ResponseFormat responseFormat, Class<T> clazz) {
        // With ResponseFormat.JSON this yields a processor whose user context is null, while the
        // bedside format never takes one.
        return createResponseProcessor(responseFormat, clazz, null);
    }

}
