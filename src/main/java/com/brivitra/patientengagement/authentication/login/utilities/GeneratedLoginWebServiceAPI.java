/*
 * Builds the web request for the patientAccesses endpoint. It resolves a base URL, appends the
 * path, and attaches the user agent, an authorization value and three identifying headers. It then
 * sets a GET request processor and a JSON response processor that yields
 * GetPatientAccessesResponse. getApi hands out one lazily created implementation that all callers
 * share.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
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

public class GeneratedLoginWebServiceAPI {
    /**
     * Created on the first getApi call and reused afterwards.
     */
    private static ILoginWebServiceAPI _instance;

    public static ILoginWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new LoginWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class LoginWebServiceAPIImpl implements
            ILoginWebServiceAPI {

        @Override
        public IWebService<GetPatientAccessesResponse> getPatientAccesses(UserContext context) {
            IWebService<GetPatientAccessesResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            // The base URL is the signed-in user's Interconnect URL when that is non-empty.
            // Otherwise it is UrlProvider's global Interconnect URL.
            String url = null;
            if (context != null && StringUtils.isNullOrEmpty(url)) {
                if (context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrEmpty(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath("" + url);

            // appendEncodedPath adds the segment without re-encoding and inserts a slash, so a
            // base of X/api becomes X/api/patientAccesses.
            builder.appendEncodedPath("patientAccesses");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // The Authorization value is a fixed scheme word, a space, then the user's token of
            // the matching TokenType.
            String authToken = "MyChart " + context.getUser().getToken(TokenType.MyChart);
            webService.setAuthorization(authToken);

            String localeHeader = context.getUser().getLocaleString();
            // The user's locale, device ID and organization website name go out as custom request
            // headers.
            webService.addHeader("X-Epic-Locale", localeHeader);
            String deviceIdHeader = context.getUser().getDeviceID();
            webService.addHeader("X-Epic-DeviceID", deviceIdHeader);
            String websiteNameHeader = context.getOrganization().getWebsiteName();
            webService.addHeader("X-Epic-WebsiteName", websiteNameHeader);

            // The response processor also receives the context, along with the class the JSON is
            // parsed into.
            webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetPatientAccessesResponse.class, context));

            return webService;
        }
    }
}
