/*
 * Builds configured IWebService requests for three video endpoints, and does not send them. The
 * three differ only in their final path segment. getInstance lazily creates one shared
 * VideoWebServiceAPIImpl. Each call creates a new WebService and derives a base URL from the
 * user's Interconnect URL, or from UrlProvider's as a fallback. It then appends a patient-index
 * path and sets the user agent, authorization, three headers, JSON processors and the Platform and
 * Name parameters. The caller attaches listeners and calls run().
 */
package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class GeneratedVideoWebServiceAPI {

    private static IVideoWebServiceAPI instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static IVideoWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new VideoWebServiceAPIImpl();
        }
        return instance;
    }

    /**
     * Holds no fields, so the one shared instance can serve every request.
     */
    private static class VideoWebServiceAPIImpl implements IVideoWebServiceAPI {
        /**
         * The returned service holds all request settings but is not run here, because nothing in
         * this method calls run().
         */
        @Override
        public IWebService<VideoResponse> getVideoLink(UserContext userContext, String Platform, String Name) {
            IWebService<VideoResponse> webService = new WebService<VideoResponse>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            // url stays null when userContext or its user is null, and a null url selects the
            // UrlProvider fallback below.
            String url = null;
            if (userContext != null) {
                if (StringUtils.isNullOrEmpty(null) && userContext.getUser() != null) {
                    url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The suffix _2020 is appended directly to the base's last segment, so a base path
            // ending in /api becomes /api_2020.
            uriBuilder.encodedPath((StringUtils.isNullOrEmpty(url)?UrlProvider.getInstance().getUrl(UrlType.Interconnect):url) + "_2020");
            // The placeholder is filled with the patient's index only for a PatientContext whose
            // patient implements IPEPatientIndex; for index 42 the path becomes 42/GetVideoLink.
            String path = "{PatientIndex}/GetVideoLink";
            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) userContext;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    path = "{PatientIndex}/GetVideoLink".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
                }
            }
            // Any placeholder still present becomes -1, so a non-patient context yields
            // -1/GetVideoLink, while an already filled path is left unchanged.
            uriBuilder.appendEncodedPath(path.replace("{PatientIndex}", "-1"));
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The authorization value is a fixed scheme word, one space, then the user's token;
            // the three headers carry the locale, the device ID and the organization's website
            // name.
            webService.setAuthorization("MyChart" + " " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            // Requests use the JSON request processor. Responses are parsed into VideoResponse by
            // the processor that WebProcessorProvider builds for ResponseFormat.JSON, which also
            // receives userContext.
            webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, VideoResponse.class, userContext));
            // Platform and Name are added under exactly those keys, with their values passed as
            // given.
            webService.addParameter("Platform", Platform);
            webService.addParameter("Name", Name);
            return webService;
        }

        /**
         * Identical to getVideoLink except that the endpoint segment is SetVideoHandled, giving
         * for example 42/SetVideoHandled or -1/SetVideoHandled.
         */
        @Override
        public IWebService<VideoResponse> setVideoHandled(UserContext userContext, String Platform, String Name) {
            IWebService<VideoResponse> webService = new WebService<VideoResponse>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (userContext != null) {
                if (StringUtils.isNullOrEmpty(null) && userContext.getUser() != null) {
                    url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            uriBuilder.encodedPath((StringUtils.isNullOrEmpty(url)?UrlProvider.getInstance().getUrl(UrlType.Interconnect):url) + "_2020");
            String path = "{PatientIndex}/SetVideoHandled";
            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) userContext;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    path = "{PatientIndex}/SetVideoHandled".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
                }
            }
            uriBuilder.appendEncodedPath(path.replace("{PatientIndex}", "-1"));
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart" + " " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, VideoResponse.class, userContext));
            webService.addParameter("Platform", Platform);
            webService.addParameter("Name", Name);
            return webService;
        }

        /**
         * Identical to getVideoLink except for the LogVideoView segment, so a change to the shared
         * URL, header or processor steps must be made in all three methods.
         */
        @Override
        public IWebService<VideoResponse> logVideoView(UserContext userContext, String Platform, String Name) {
            IWebService<VideoResponse> webService = new WebService<VideoResponse>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (userContext != null) {
                if (StringUtils.isNullOrEmpty(null) && userContext.getUser() != null) {
                    url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            uriBuilder.encodedPath((StringUtils.isNullOrEmpty(url)?UrlProvider.getInstance().getUrl(UrlType.Interconnect):url) + "_2020");
            String path = "{PatientIndex}/LogVideoView";
            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) userContext;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    path = "{PatientIndex}/LogVideoView".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
                }
            }
            uriBuilder.appendEncodedPath(path.replace("{PatientIndex}", "-1"));
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart" + " " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, VideoResponse.class, userContext));
            webService.addParameter("Platform", Platform);
            webService.addParameter("Name", Name);
            return webService;
        }


    }


}
