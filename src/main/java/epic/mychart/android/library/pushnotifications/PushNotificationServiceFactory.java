/*
 * Builds the web service that fetches details for one push notification ID. getFactory creates a
 * default factory the first time it is called and returns the same instance afterwards. The
 * default resolves an Interconnect base URL and appends a fixed path. It sets the user agent,
 * MyChart token authorization, and the locale, device ID and website name headers. It uses JSON
 * request and response processors, so the response is parsed into PushNotificationResponse, and
 * sends the ID as the PushNotificationID parameter.
 */
package epic.mychart.android.library.pushnotifications;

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
 * Creates push notification web services. Uses {@link DefaultPushNotificationServiceFactory}.
 */
public class PushNotificationServiceFactory
{
    /**
     * Null until getFactory first runs, then the shared instance.
     */
    private static PushNotificationServiceApi factory;

    /**
     * Returns the current factory, or a default factory if it has not been initialized.
     * @return The factory.
     */
    public static PushNotificationServiceApi getFactory()
    {
        if(factory == null)
        {
            factory = new DefaultPushNotificationServiceFactory();
        }
        return factory;
    }

    private static class DefaultPushNotificationServiceFactory implements PushNotificationServiceApi
    {
        @Override
        public IWebService<PushNotificationResponse> createPushNotificationDetailsService(UserContext userContext, String pushNotificationId)
        {
            WebService<PushNotificationResponse> service = new WebService<>(false);
            Uri.Builder uri = new Uri.Builder();
            String interconnectUrl = null;
            // The user's own Interconnect URL is preferred when a context with a user is present.
            if(userContext != null && StringUtils.isNullOrEmpty(null) && userContext.getUser() != null)
            {
                    interconnectUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // Falls back to the global Interconnect URL when the user had none. For a base B, the
            // final path is B_2019/pushnotification/pushnotificationDetails.
            interconnectUrl = (StringUtils.isNullOrEmpty(interconnectUrl)) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : interconnectUrl;
            uri.encodedPath(interconnectUrl + "_2019");

            uri.appendEncodedPath("pushnotification/pushnotificationDetails");
            service.setUrl(uri.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // From here on, userContext, its user and its organization are used without null
            // checks, so callers must pass a context that has a user and an organization.
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, PushNotificationResponse.class, userContext));
            service.addParameter("PushNotificationID", pushNotificationId);
            return service;
        }
    }
}
