/*
 * Fluent contract for one web request: each setter returns an IWebService<T> so calls can chain,
 * onComplete and onError attach listeners, and run starts the request.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

public interface IWebService<T> {

    /**
     * Configuration calls belong before run; the video builders set everything except the
     * listeners and leave running to the caller.
     */
    void run();
    IWebService<T> onComplete(OnWebServiceCompleteListener<T> listener);
    IWebService<T> onError(OnWebServiceErrorListener listener);
    IWebService<T> setUrl(String url);
    IWebService<T> setUserAgent(String userAgent);
    IWebService<T> setAuthorization(String authorization);
    IWebService<T> addHeader(String key, String value);
    IWebService<T> addParameter(String key, Object value);
    IWebService<T> setResponseProcessor(IWebResponseProcessor<T> responseProcessor);
    IWebService<T> setRequestProcessor(IWebRequestProcessor requestProcessor);

}
