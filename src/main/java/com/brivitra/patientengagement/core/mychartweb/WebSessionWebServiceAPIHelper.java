/*
 * Builds ready-to-send JSON web service calls for the MyChart web session, one public method per
 * server function. Every public method starts from create, which picks the most specific context,
 * resolves the service URL and patient index, sets the user agent, authorization and headers, and
 * adds the page ID and parameters. The public methods then add their own parameters. When create
 * finds no user it returns null, and each caller passes that null on.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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
 * Builds the web session requests of {@link IWebSessionWebServiceAPI} for the most specific context
 * of the web args (encounter, then patient, then user). Returns null when there is no user.
 */
public class WebSessionWebServiceAPIHelper {

    private WebSessionWebServiceAPIHelper() {
    }

    public static IWebService<GetMyChartUrlResponse> getMyChartUrl(MyChartWebArgs args) {
        IWebService<GetMyChartUrlResponse> service = create(args, "GetMyChartUrl", GetMyChartUrlResponse.class);
        if (service != null) {
            service.addParameter("IdType", null);
            service.addParameter("Id", null);
        }
        return service;
    }

    public static IWebService<GetLoginTokenResponse> getLoginToken(MyChartWebArgs args) {
        IWebService<GetLoginTokenResponse> service = create(args, "GetLoginToken", GetLoginTokenResponse.class);
        if (service != null) {
            // An empty or missing redirect URL sends a null host and path; a redirect whose host
            // is h and path /p sends RedirectHost h and RedirectPath /p.
            Uri redirect = StringUtils.isNullOrEmpty(args.getRedirectUrl()) ? null : Uri.parse(args.getRedirectUrl());
            service.addParameter("RedirectHost", redirect == null ? null : redirect.getHost());
            service.addParameter("RedirectPath", redirect == null ? null : redirect.getPath());
            service.addParameter("ShouldBranchLinkWithPresent", false);
            service.addParameter("Tracking", null);
        }
        return service;
    }

    /**
     * The login token request for a page that may belong to another (external) organization.
     * @param forceLogin ask the server for a new login instead of reusing a session.
     */
    public static IWebService<GetLoginTokenResponse> getLoginToken(MyChartWebArgs args, PEOrganizationInfo organizationInfo,
                                                                   boolean forceLogin, boolean runPageScript) {
        // Reuses the plain overload so the redirect, page and context parameters match, then adds
        // the login and organization parameters on top.
        IWebService<GetLoginTokenResponse> service = getLoginToken(args);
        if (service != null) {
            service.addParameter("RequireLogin", forceLogin);
            // IsExternal and OrgID are added only for an external organization with a non-empty
            // ID; otherwise neither key is sent.
            if (organizationInfo != null && organizationInfo.isExternal()
                    && !StringUtils.isNullOrEmpty(organizationInfo.getOrganizationID())) {
                service.addParameter("IsExternal", true);
                service.addParameter("OrgID", organizationInfo.getOrganizationID());
            }
        }
        return service;
    }

    private static <T> IWebService<T> create(MyChartWebArgs args, String function, Class<T> responseClass) {
        // Narrowest context first: encounter, then patient, then user; all are held as
        // UserContext, so the later checks use instanceof to reach the patient or encounter.
        UserContext context = args.getEncounterContext();
        if (context == null) {
            context = args.getPatientContext();
        }
        if (context == null) {
            context = args.getUserContext();
        }
        // With no context, or a context without a user, there is no token to authorize with, so no
        // service is built.
        if (context == null || context.getUser() == null) {
            return null;
        }

        String url = null;
        // The URL is looked up in the same order, falling through on each null or empty result:
        // encounter, patient, user, then the app-wide UrlProvider value.
        if (context instanceof EncounterContext && ((EncounterContext) context).getEncounter() != null) {
            url = ((EncounterContext) context).getEncounter().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrEmpty(url) && context instanceof PatientContext && ((PatientContext) context).getPatient() != null) {
            url = ((PatientContext) context).getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrEmpty(url)) {
            url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrEmpty(url)) {
            url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        // Stays -1 unless the context holds a patient that implements IPEPatientIndex.
        String patientIndex = "-1";
        if (context instanceof PatientContext && ((PatientContext) context).getPatient() instanceof IPEPatientIndex) {
            patientIndex = "" + ((IPEPatientIndex) ((PatientContext) context).getPatient()).getPatientIndex();
        }

        IWebService<T> service = new WebService<>(false);
        // The path is the base URL with _2016 appended, then the index and the function joined by
        // slashes; for base B, index -1 and GetMyChartUrl it reads B_2016/-1/GetMyChartUrl.
        service.setUrl(new Uri.Builder().encodedPath(url + "_2016").appendEncodedPath(patientIndex + "/" + function).build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        // The website name header is left out when the context has no organization.
        if (context.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        }
        service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, responseClass, context));
        service.addParameter("PageId", args.getPageUrl());
        service.addParameter("Parameters", args.getParameters());
        return service;
    }
}
