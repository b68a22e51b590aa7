/*
 * Builds, without running, a web service that posts appointment arrival events as JSON to the
 * Interconnect endpoint, using the logged-in user's URL and credentials when present. One shared
 * instance is created lazily. The caller starts the returned service and handles its result.
 */
package epic.mychart.android.library.location.services;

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

import epic.mychart.android.library.location.models.AppointmentArrivalEvent;

/**
 * Sends the patient's appointment arrival events to the server for auditing.
 */
public class AppointmentArrivalEventService {
    private static AppointmentArrivalEventService instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AppointmentArrivalEventService getInstance() {
        if (instance == null) {
            instance = new AppointmentArrivalEventService();
        }
        return instance;
    }

    /**
     * Returns the configured service unstarted; the response is parsed as JSON into a plain
     * Object.
     */
    public IWebService<Object> submitArrivalEvents(UserContext userContext, AppointmentArrivalEvent[] events) {
        WebService<Object> webService = new WebService<>(true);
        // Falls back to the app-wide Interconnect URL when there is no user or the user's URL is
        // null or empty.
        String url = userContext.getUser() == null ? null : userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        // The suffix is added to the base path before the method segment, so a base X becomes
        // X_2022/SubmitAppointmentArrivalEvents.
        Uri.Builder uriBuilder = new Uri.Builder()
                .encodedPath((StringUtils.isNullOrEmpty(url) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : url) + "_2022")
                .appendEncodedPath("SubmitAppointmentArrivalEvents");
        webService.setUrl(uriBuilder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // Without a user, no authorization, locale or device headers are sent.
        if (userContext.getUser() != null) {
            webService.setAuthorization("MyChart" + " " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        }
        // Requires the context's organization to be set, since it is read unconditionally.
        webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
        webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, Object.class, userContext));
        // The whole array goes in the request body under the key "Events".
        webService.addParameter("Events", events);
        return webService;
    }
}
