/*
 * Builds the authenticated JSON web-service calls for the two-factor settings and the restricted
 * access tokens. Each request method delegates to create. That method resolves the base url and
 * sets the user agent, the token authorization and the identifying headers from the UserContext.
 * It also installs JSON request and response processors. The request method then adds its own
 * named parameters and returns the service, which the caller gives callbacks and runs. The class
 * keeps no state, so its single instance from getInstance can be shared freely.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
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

import java.util.List;

/**
 * The authenticated web services of the authentication component (two-factor settings, restricted access tokens).
 */
public final class WebServiceFactory {
    /**
     * Created eagerly; with no instance fields, sharing it carries nothing from one call to the
     * next.
     */
    private static final WebServiceFactory s_instance = new WebServiceFactory();

    public static WebServiceFactory getInstance() {
        return s_instance;
    }

    /**
     * Shared setup for every call. The base url is the user's own interconnect url when one is
     * set, otherwise the app-wide one from UrlProvider, and path is appended after it as a further
     * encoded segment.
     */
    private static <T> IWebService<T> create(UserContext context, String path, Class<T> responseClass) {
        IWebService<T> webService = new WebService<>(true);
        // A null user gives a null url here, so the fallback below is taken.
        String url = context.getUser() == null ? null : context.getUser().getWebServiceUrl(UrlType.Interconnect);
        if (StringUtils.isNullOrEmpty(url)) {
            url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        Uri.Builder builder = new Uri.Builder();
        // encodedPath takes the base string as it is, without escaping it again; appendEncodedPath
        // then joins the relative path onto it.
        builder.encodedPath(url);
        builder.appendEncodedPath(path);
        webService.setUrl(builder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // The header value is a fixed scheme word, a space, then the user's token of that
        // TokenType.
        webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
        // The response processor gets the target class and the context, so the JSON body is parsed
        // into responseClass.
        webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, responseClass, context));
        return webService;
    }

    public IWebService<TwoFactorInformation> loadTwoFactorInformation(UserContext context, boolean isLoginWorkflow) {
        // The flag is sent as given, so the same endpoint serves callers during login and after
        // it.
        return create(context, "twoFactor/information", TwoFactorInformation.class)
                .addParameter("IsLoginWorkflow", isLoginWorkflow);
    }

    /**
     * Sends a two-factor code by the delivery method: to the user's own address, or to the destination being enrolled.
     */
    public IWebService<TwoFactorCodeResponse> sendTwoFactorCode(UserContext context, TwoFactorDeliveryMethod deliveryMethod, String destination) {
        // Destination may be null; the opt-in page passes null unless it is enrolling a new
        // address.
        return create(context, "twoFactor/sendCode", TwoFactorCodeResponse.class)
                .addParameter("DeliveryMethod", deliveryMethod)
                .addParameter("Destination", destination);
    }

    public IWebService<TwoFactorCodeResponse> validateTwoFactorCode(UserContext context, String code, boolean trustDevice, TwoFactorWorkflow workflow) {
        // Workflow goes out as its enum name, for example "OPT_OUT", while DeliveryMethod above is
        // handed to the request processor as the enum itself.
        return create(context, "twoFactor/validateCode", TwoFactorCodeResponse.class)
                .addParameter("Code", code)
                .addParameter("TrustDevice", trustDevice)
                .addParameter("Workflow", workflow.name());
    }

    /**
     * Package-private, so only code in this package can create tokens; tokenType is an int code
     * passed through unchanged.
     */
    IWebService<GetRestrictedAccessTokenResponse> getRestrictedAccessToken(UserContext context, String deviceId, int tokenType, String deviceName) {
        return create(context, "restrictedAccessToken/create", GetRestrictedAccessTokenResponse.class)
                .addParameter("DeviceID", deviceId)
                .addParameter("TokenType", tokenType)
                .addParameter("DeviceName", deviceName);
    }

    IWebService<Object> deleteRestrictedAccessTokens(UserContext context, String installationId, List<String> tokens, int tokenType) {
        // Object.class because no typed result is read from this call.
        return create(context, "restrictedAccessToken/delete", Object.class)
                .addParameter("InstallationID", installationId)
                .addParameter("Tokens", tokens)
                .addParameter("TokenType", tokenType);
    }
}
