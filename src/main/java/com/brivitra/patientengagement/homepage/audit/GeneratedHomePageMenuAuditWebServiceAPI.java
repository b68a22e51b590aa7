/*
 * Builds the audit request that posts home menu events, but does not send it. getApi returns one
 * shared instance, created on first use. auditMenuActions returns an IWebService ready for the
 * caller to run: the request is JSON and the response is parsed into HomePageMenuAuditResponse.
 */
package com.brivitra.patientengagement.homepage.audit;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Web service that records how the user used the home page menu (opened, searched, picked a menu...).
 */
public class GeneratedHomePageMenuAuditWebServiceAPI {
    private static GeneratedHomePageMenuAuditWebServiceAPI api;

    public static GeneratedHomePageMenuAuditWebServiceAPI getApi() {
        // Created on the first call and reused for every later one.
        if (api == null) {
            api = new GeneratedHomePageMenuAuditWebServiceAPI();
        }
        return api;
    }

    public IWebService<HomePageMenuAuditResponse> auditMenuActions(UserContext userContext, String deviceSource, HomePageMenuAuditEvent[] events) {
        IWebService<HomePageMenuAuditResponse> service = new WebService<>(true);
        // The user's own Interconnect URL is used first; a null or blank one falls back to the
        // app-wide URL from UrlProvider.
        String url = userContext != null && userContext.getUser() != null ? userContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(url)) {
            url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        // "_2019" is appended directly to the base URL, and then the path is added; for example,
        // base "X" gives "X_2019/homepage/auditmenuactions".
        service.setUrl(new Uri.Builder().encodedPath(url + "_2019").appendEncodedPath("homepage/auditmenuactions").build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // From here on, the user and the organization are read without a null check, so they must
        // be non-null.
        service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, HomePageMenuAuditResponse.class, userContext));
        // The device source and the events array become parameters of the JSON request body.
        service.addParameter("DeviceSource", deviceSource);
        service.addParameter("Events", events);
        return service;
    }
}
