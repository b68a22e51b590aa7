/*
 * Builds the two audit requests of IAuditWebServiceAPI without sending them; each is a JSON
 * request whose response has a Void result type. A single lazily created instance is handed out.
 * Both methods call create with the same version segment and a path template, then add their own
 * parameters. create picks the base URL, fills in the patient index, and sets the user agent,
 * authorization and headers from the context's user and organization.
 */
package com.brivitra.patientengagement.core.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/** Builds the audit web services of {@link IAuditWebServiceAPI}, the way the other Generated*WebServiceAPI classes do. */
class GeneratedAuditWebServiceAPI {
    private static IAuditWebServiceAPI instance;

    /**
     * The instance is made on the first call and reused after that.
     */
    static IAuditWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new AuditWebServiceAPIImpl();
        }
        return instance;
    }

    private static class AuditWebServiceAPIImpl implements IAuditWebServiceAPI {

        @Override
        public IWebService<Void> reportFeatureUsage(UserContext userContext, int metric, List<AuditUtil.SummaryLevelTargetAndCount> summaryLevelTargetsAndCount) {
            // The metric and the per-target counts are added as the two named parameters of this
            // request.
            IWebService<Void> webService = create(userContext, "_2019", "{PatientIndex}/Audit/ReportFeatureUsage");
            webService.addParameter("FeatureTrackingMetric", metric);
            webService.addParameter("SummaryLevelTargetsAndCount", summaryLevelTargetsAndCount);
            return webService;
        }

        @Override
        public IWebService<Void> sendAuditLogEntries(UserContext userContext, List<AuditUtil.E1MAuditLogEntry> entries) {
            IWebService<Void> webService = create(userContext, "_2019", "{PatientIndex}/Audit/SendAuditLogEntries");
            webService.addParameter("Entries", entries);
            return webService;
        }

        private static IWebService<Void> create(UserContext userContext, String version, String path) {
            IWebService<Void> webService = new WebService<>(false);
            // The user's own base URL is preferred; when the user is unknown or has none, the
            // provider's default for the same URL type is used.
            String url = userContext.getUser() == null ? null : userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            if (StringUtils.isNullOrEmpty(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // Only a patient context whose patient exposes an index fills {PatientIndex}; an index
            // of 2 turns the template into 2/Audit/ReportFeatureUsage.
            if (userContext instanceof PatientContext && ((PatientContext) userContext).getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex());
            }
            Uri.Builder uriBuilder = new Uri.Builder();
            // The version is appended directly onto the base URL, with no separator added.
            uriBuilder.encodedPath(url + version);
            // A template that is still unfilled gets -1, so a plain user context calls
            // -1/Audit/SendAuditLogEntries.
            uriBuilder.appendEncodedPath(path.replace("{PatientIndex}", "-1"));
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The user's token is sent after a fixed scheme word; the locale, the device ID and
            // the organization's website name go in extra headers.
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            // The response processor receives the user context along with Void as the result type.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, Void.class, userContext));
            return webService;
        }
    }
}
