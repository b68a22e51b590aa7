/*
 * Runs one HTTP call built up by setters: callers set the URL, headers, parameters and the two
 * processors, attach listeners, then call run, which hands execute to a shared thread pool.
 * execute asks the request processor for the method, the final URL and the body, sends them with
 * HttpURLConnection, and gives a 2xx body to the response processor. Any other status, any
 * IOException or RuntimeException becomes a WebServiceFailedException. Either outcome is posted to
 * the main looper, so listeners run on the UI thread. All setters belong before run, because
 * execute reads the same fields from the background thread.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A web service call: the request processor puts the parameters into the request, the call runs on a
 * background thread with {@link HttpURLConnection}, the response processor reads the body, and the
 * complete or error listener hears the outcome on the main thread.
 */
public class WebService<T> implements IWebService<T>, IWebServiceTaskDescriptor<T> {
    /**
     * Milliseconds, used as both the connect and the read timeout; getTimeout picks one of the two
     * by longRunning.
     */
    private static final long TIMEOUT_MS = 30_000;
    private static final long LONG_TIMEOUT_MS = 120_000;
    /**
     * One cached pool is shared by every instance; it adds threads as needed and reuses idle ones,
     * so concurrent calls are not queued behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * onSuccess and onFailure post through this handler so that listeners never run on a pool
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final boolean longRunning;
    /**
     * Holds only non-null values (see addHeader); getHeaders adds Content-Type on a copy, so this
     * map never holds it unless a caller added it.
     */
    private final HashMap<String, String> headers = new HashMap<>();
    /**
     * Insertion order is kept, so the query string or JSON body lists parameters in the order
     * addParameter was called; a repeated key replaces the value but keeps its first position.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private String url;
    private IWebRequestProcessor requestProcessor;
    private IWebResponseProcessor<T> responseProcessor;
    private OnWebServiceCompleteListener<T> completeListener;
    private OnWebServiceErrorListener errorListener;

    /**
     * @param longRunning whether the server may take long to answer (the call then waits longer before timing out)
     */
    public WebService(boolean longRunning) {
        this.longRunning = longRunning;
    }

    @Override
    public void run() {
        // Returns at once; the request, the response parsing and the posting of the outcome all
        // happen in execute on a pool thread.
        EXECUTOR.execute(this::execute);
    }

    private void execute() {
        HttpURLConnection connection = null;
        try {
            // getUrl lets the request processor fold the parameters into the URL, such as a GET
            // query string; a null URL throws MalformedURLException, which is reported as a
            // failure.
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout((int) getTimeout());
            connection.setReadTimeout((int) getTimeout());
            connection.setRequestMethod(getMethod());
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // isPostRequest is true only when a request processor exists, because getMethod falls
            // back to GET, so writeRequestBody never runs without one.
            if (isPostRequest()) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    writeRequestBody(out);
                }
            }
            // A status outside 200–299 fails with a message such as "HTTP 404" plus the server's
            // reason phrase; for example, 204 counts as success and still goes to the response
            // processor.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new WebServiceFailedException("HTTP " + status + " " + connection.getResponseMessage());
            }
            T result;
            try (InputStream in = connection.getInputStream()) {
                result = readResponse(in, connection.getHeaderFields());
            }
            // Reached only after the whole body has been processed, so a parse failure is reported
            // as an error and never as a success.
            onSuccess(result);
        } catch (WebServiceFailedException e) {
            onFailure(e);
        } catch (IOException | RuntimeException e) {
            onFailure(new WebServiceFailedException("Web service failed: " + e, e));
        } finally {
            // connection stays null when the URL cannot be built or opened, so there is nothing to
            // disconnect then.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public WebService<T> onComplete(OnWebServiceCompleteListener<T> listener) {
        this.completeListener = listener;
        return this;
    }

    @Override
    public WebService<T> onError(OnWebServiceErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    /**
     * Alias of onComplete, kept with the same chaining result.
     */
    public WebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        return onComplete(listener);
    }

    public WebService<T> setErrorListener(OnWebServiceErrorListener listener) {
        return onError(listener);
    }

    @Override
    public WebService<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public WebService<T> setUserAgent(String userAgent) {
        return addHeader("User-Agent", userAgent);
    }

    @Override
    public WebService<T> setAuthorization(String authorization) {
        return addHeader("Authorization", authorization);
    }

    @Override
    public WebService<T> addHeader(String key, String value) {
        // A null value is ignored, so setAuthorization(null) leaves any earlier Authorization
        // header in place.
        if (value != null) {
            headers.put(key, value);
        }
        return this;
    }

    @Override
    public WebService<T> addParameter(String key, Object value) {
        // Null values are stored; GetRequestProcessor skips them when building the query string.
        parameters.put(key, value);
        return this;
    }

    @Override
    public WebService<T> setResponseProcessor(IWebResponseProcessor<T> responseProcessor) {
        this.responseProcessor = responseProcessor;
        return this;
    }

    @Override
    public WebService<T> setRequestProcessor(IWebRequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
        return this;
    }

    /**
     * @return the organizations the request is sent for: the organization of the context its response is read for
     */
    public List<PEOrganizationInfo> getOrganizations() {
        // Only a MyChartJsonResponseProcessor carries a user context; any other processor, a null
        // context or a context without an organization gives an empty list.
        List<PEOrganizationInfo> organizations = new ArrayList<>();
        if (responseProcessor instanceof MyChartJsonResponseProcessor) {
            UserContext context = ((MyChartJsonResponseProcessor<?>) responseProcessor).getUserContext();
            IPEOrganization organization = context == null ? null : context.getOrganization();
            if (organization != null) {
                organizations.add(new PEOrganizationInfo(organization.getIdentifier(), organization.getMyChartBrandName(), null, 0, false));
            }
        }
        return organizations;
    }

    @Override
    public boolean isPostRequest() {
        return "POST".equals(getMethod());
    }

    @Override
    public long getTimeout() {
        return longRunning ? LONG_TIMEOUT_MS : TIMEOUT_MS;
    }

    @Override
    public String getMethod() {
        // With no request processor the call is a GET to the plain URL.
        return requestProcessor == null ? "GET" : requestProcessor.getMethod();
    }

    @Override
    public void writeRequestBody(OutputStream requestStream) throws WebServiceFailedException {
        try {
            requestProcessor.writeRequest(requestStream, parameters);
        } catch (IOException e) {
            throw new WebServiceFailedException("Could not send the request", e);
        }
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // A fresh copy on each call, so adding Content-Type does not change the stored headers and
        // repeated calls give the same map.
        HashMap<String, String> all = new HashMap<>(headers);
        if (requestProcessor != null && requestProcessor.getContentType() != null) {
            all.put("Content-Type", requestProcessor.getContentType());
        }
        return all;
    }

    @Override
    public String getUrl() {
        // Without a request processor the parameters are dropped and the URL is sent as set.
        return requestProcessor == null ? url : requestProcessor.processUrl(url, parameters);
    }

    @Override
    public T readResponse(InputStream responseStream, Map<String, List<String>> headers) throws WebServiceFailedException {
        // With no response processor the result is null and the complete listener receives null.
        return responseProcessor == null ? null : responseProcessor.processResponse(responseStream, headers);
    }

    @Override
    public void onSuccess(final T result) {
        // The listener is read once here; with none set, the result is dropped.
        final OnWebServiceCompleteListener<T> listener = completeListener;
        if (listener != null) {
            MAIN_HANDLER.post(() -> listener.onWebServiceComplete(result));
        }
    }

    @Override
    public void onFailure(final WebServiceFailedException exception) {
        // With no error listener set, the failure is dropped silently.
        final OnWebServiceErrorListener listener = errorListener;
        if (listener != null) {
            MAIN_HANDLER.post(() -> listener.onWebServiceError(exception));
        }
    }
}
