/*
 * Builds the unsent web service calls for the login page. Each public method asks createService
 * for a WebService aimed at the phonebook entry's url plus a path. That service already has the
 * user agent, the device, locale and website headers, and a request encoding set. The method then
 * adds its own parameters or listeners and returns the service. The caller must run it, because
 * nothing here starts a request. The only shared state is the lazily created instance handed out
 * by getApi.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateRequest;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;

/**
 * The pre-login web services of the login component, called on the organization's server (the phonebook entry's url).
 */
public class LoginWebServiceAPI {
    /**
     * Created on the first getApi call and reused afterwards; the class keeps no other state, so
     * that one instance serves every caller.
     */
    private static LoginWebServiceAPI s_instance;

    public static LoginWebServiceAPI getApi() {
        if (s_instance == null) {
            s_instance = new LoginWebServiceAPI();
        }
        return s_instance;
    }

    /**
     * Holds the setup common to both calls here. The entry's url is taken as an already-encoded
     * path and path is joined to it by appendEncodedPath, so an entry url ending in /app with path
     * authenticate gives .../app/authenticate. post picks both the HTTP method and the request
     * encoding: a JSON body for POST, query parameters for GET. Responses are always parsed as
     * JSON into responseClass.
     */
    private static <T> WebService<T> createService(IAuthenticationComponentAPI.IPhonebookEntry endpoint, String path, boolean post,
                                                   Class<T> responseClass, String locale) {
        WebService<T> webService = new WebService<>(post);
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(endpoint.getUrl());
        builder.appendEncodedPath(path);
        webService.setUrl(builder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // The device id header is added only when the application component API is registered;
        // without it the request simply goes out with no device id.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            webService.addHeader("X-Epic-DeviceID", applicationAPI.getDeviceId());
        }
        // getLoginInformation passes its language here, while performLogin passes null, so login
        // requests carry no locale header.
        if (locale != null) {
            webService.addHeader("X-Epic-Locale", locale);
        }
        webService.addHeader("X-Epic-WebsiteName", endpoint.getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(post ? RequestFormat.JSON : RequestFormat.Get));
        webService.setResponseProcessor(WebProcessorProvider.createDefaultResponseProcessor(ResponseFormat.JSON, responseClass));
        return webService;
    }

    /**
     * Authenticates with the server named by the request: POST {url}/authenticate.
     */
    public IWebService<AuthenticateResponse> performLogin(IAuthenticationComponentAPI.LoginRequest request,
                                                           OnWebServiceCompleteListener<AuthenticateResponse> successListener,
                                                           OnWebServiceErrorListener errorListener) {
        // This one entry decides both the server url and the website name sent in the header and
        // in the request body.
        IAuthenticationComponentAPI.IPhonebookEntry endpoint = request.getPhonebookEntry();
        WebService<AuthenticateResponse> webService = createService(endpoint, "authenticate", true, AuthenticateResponse.class, null);

        // Looked up again because the device id and app id also go into the request body; both
        // become null if the component is missing.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The system display size in pixels, sent along with the login.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final String tokenTag;
        // Maps the auth type to the name the token is sent under: DEVICE_TOKEN gives DeviceToken,
        // TOKEN gives AuthToken, and every other type falls to Password.
        switch (request.getAuthType()) {
            case DEVICE_TOKEN:
                tokenTag = "DeviceToken";
                break;
            case TOKEN:
                tokenTag = "AuthToken";
                break;
            default:
                tokenTag = "Password";
                break;
        }
        // The anonymous subclass supplies the token tag, so one request class serves all three
        // login kinds; tokenTag is final so it can be captured here.
        AuthenticateRequest authenticateRequest = new AuthenticateRequest(request.getUsername(), request.getToken(),
                applicationAPI == null ? null : applicationAPI.getDeviceId(), applicationAPI == null ? null : applicationAPI.getAppId(),
                endpoint.getWebsiteName(), metrics.widthPixels, metrics.heightPixels, false) {
            @Override
            public String getTokenTag() {
                return tokenTag;
            }
        };
        // Copies the request's fields onto the web service as parameters, which the JSON request
        // processor set in createService encodes as the POST body.
        authenticateRequest.addParameters(webService);
        // Listeners are attached but the call is not run; the caller has to start it.
        webService.onComplete(successListener);
        webService.onError(errorListener);
        return webService;
    }

    /**
     * Loads the login page information (banner, features, login methods) of an organization: GET {url}/loginInformation.
     */
    public IWebService<GetLoginInformationResponse> getLoginInformation(IAuthenticationComponentAPI.IPhonebookEntry endpoint, String language) {
        // language feeds both the locale header and, on the next line, the Language query
        // parameter, so the two always match. No listeners are attached here; the caller adds
        // them.
        WebService<GetLoginInformationResponse> webService = createService(endpoint, "loginInformation", false, GetLoginInformationResponse.class, language);
        webService.addParameter("Language", language);
        return webService;
    }
}
