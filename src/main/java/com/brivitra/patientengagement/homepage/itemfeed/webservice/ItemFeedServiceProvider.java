/*
 * Supplies a lazily created singleton ItemFeedService whose four methods build a WebService in the
 * same order of steps. Each one picks a base URL: the patient's (patient action only), then the
 * user's, then UrlProvider's default. It appends "_2019" and a homepage path, then sets the user
 * agent, a token Authorization value, locale, device and website-name headers, and JSON request
 * and response processors. The mixed-feed and audit methods also attach their request object under
 * "Request". These methods only configure the service; none of them starts it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.net.Uri;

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
 * This class will create instances of the ItemFeedService interface
 */
public class ItemFeedServiceProvider {

    //Create instance of the "provider" class
    private static ItemFeedService instance;
    /**
     * Created on the first call and reused for every later one.
     */
    public static ItemFeedService getInstance() {
        if (instance == null) { instance = new ItemFeedServiceProvider.ItemFeedServiceImpl(); }
        return instance;
    }

    /**
     * This class implements the ItemFeedService.
     */
    private static class ItemFeedServiceImpl implements ItemFeedService {
        @Override
        public IWebService<ItemFeedActionResponse> getActionFeedService(UserContext userContext, String actionAndQuerystring) {

            IWebService<ItemFeedActionResponse> service = new WebService<>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (userContext != null) {
                // url is still null at this point, so the user's Interconnect URL is taken
                // whenever the context has a user.
                if (StringUtils.isNullOrWhiteSpace(url) && userContext.getUser() != null) {
                    url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Reached when there is no context, no user, or the user's URL is blank.
            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect); // Use default interconnect server
            }
            // The whole base string is set as an already-encoded path, so it is not escaped again;
            // a base ending in "/api" becomes "/api_2019".
            uriBuilder.encodedPath(url + "_2019");
            // The action text is substituted first, so any query string it carries must already be
            // encoded. For example, "foo?x=1" gives "homepage/{PatientIndex}/foo?x=1".
            String pathAndQueryString = "homepage/{PatientIndex}/{actionAndQuerystring}".replace("{actionAndQuerystring}", actionAndQuerystring);
            // An index is available only when the context is a PatientContext whose patient
            // implements IPEPatientIndex. With index 3, the example becomes "homepage/3/foo?x=1".
            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = ((PatientContext) userContext);
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    pathAndQueryString = pathAndQueryString.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()+"");
                }
            }
            // Without an index the placeholder becomes "-1", giving "homepage/-1/foo?x=1".
            pathAndQueryString = pathAndQueryString.replace("{PatientIndex}", "-1"); //replace any remaining path elements

            // appendEncodedPath joins this to the base with a "/" separator and leaves its
            // characters unescaped.
            uriBuilder.appendEncodedPath(pathAndQueryString);
            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The Authorization value is a fixed scheme word, a space, then the user's token for
            // that TokenType.
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            // The website name comes from the context's organization, not from the user.
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            // The response is parsed from JSON into ItemFeedActionResponse, and userContext is
            // passed on to the processor.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ItemFeedActionResponse.class, userContext));
            return service;
        }

        @Override
        public IWebService<ItemFeedSubjectsResponse> getMixedItemFeedService(UserContext userContext, ItemFeedRequest request){

            IWebService<ItemFeedSubjectsResponse> service = new WebService<>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (userContext != null) {
                if (StringUtils.isNullOrWhiteSpace(url) && userContext.getUser() != null) {
                    url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect); // Use default interconnect server
            }
            // Same base-URL rule as the action feed: user URL first, then the default.
            uriBuilder.encodedPath(url + "_2019");
            // A fixed path with no patient index, so the mixed feed URL is the same for every
            // patient in this context.
            uriBuilder.appendEncodedPath("homepage/getmixeditemfeed");

            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ItemFeedSubjectsResponse.class, userContext));
            // Attached after the JSON request processor is set; the processor is what serializes
            // this object.
            service.addParameter("Request", request);

            return service;
        }

        @Override
        public IWebService<RespondToOfferResponse> getPatientActionService(PatientContext context, String actionAndQuerystring) {

            IWebService<RespondToOfferResponse> service = new WebService<>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (context != null) {
                // The patient's own URL takes priority here; the user's URL is only consulted when
                // the patient yields a blank one.
                if (context.getPatient() != null) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(url) && context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect); // Use default interconnect server
            }
            uriBuilder.encodedPath(url + "_2019");
            String pathAndQueryString = "homepage/{PatientIndex}/{actionAndQuerystring}".replace("{actionAndQuerystring}", actionAndQuerystring);

            // The patient index is substituted the same way as in the action feed, but only the
            // patient's own type decides it, since the context is already a PatientContext.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                pathAndQueryString = pathAndQueryString.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex()+"");
            }

            uriBuilder.appendEncodedPath(pathAndQueryString);
            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            // The response is parsed into RespondToOfferResponse.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, RespondToOfferResponse.class, context));
            return service;
        }

        @Override
        public IWebService<AuditFeedItemActionResponse> getAuditFeedItemService(UserContext context, AuditFeedItemRequest request){

            IWebService<AuditFeedItemActionResponse> service = new WebService<>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (context != null) {
                if (StringUtils.isNullOrWhiteSpace(url) && context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect); // Use default interconnect server
            }
            uriBuilder.encodedPath(url + "_2019");
            // The action name is fixed here, so only the patient index varies between audit URLs.
            String pathAndQueryString = "homepage/{PatientIndex}/AuditFeedItemAction";
            if (context != null && context instanceof PatientContext) {
                PatientContext patientContext = ((PatientContext) context);
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    pathAndQueryString = pathAndQueryString.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()+"");
                }
            }
            // Same "-1" substitution as the action feed when no patient index is available.
            pathAndQueryString = pathAndQueryString.replace("{PatientIndex}", "-1"); //replace any remaining path elements

            uriBuilder.appendEncodedPath(pathAndQueryString);

            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, AuditFeedItemActionResponse.class, context));
            // The audit request object is attached under the same "Request" name as the mixed feed
            // request.
            service.addParameter("Request", request);

            return service;
        }

    }
}
