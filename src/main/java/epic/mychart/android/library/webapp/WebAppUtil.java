/*
 * Decides whether the mobile web pages may be opened, from the session's 2015 and 2018 feature
 * flags and whether the user is a proxy, and asks the server for a logged-in URL for a page.
 * fetchLoginToken builds an XML request with SoapRequestBuilder and sends it on a CustomAsyncTask.
 * On success it records the patient index as WebAppHelper's active session type and reports
 * whether that switched context. createCustomMyChartUrl wraps fetchLoginToken: it turns a map into
 * Parameters and parses the JSON reply into a UrlCreationResult. The header and cookie methods
 * forward to shared managers obtained through getInstance(), under the class lock.
 */
package epic.mychart.android.library.webapp;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.CookieAllowListManager;
import com.brivitra.patientengagement.core.mychartweb.HttpHeaderFieldsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * The MyChart mobile-optimized web pages (the "web app"): whether they can be used, the login token that opens
 * one in a web view, and the extra HTTP header fields and kept cookies the host app asked for.
 */
public final class WebAppUtil {

    /** Answers {@link #fetchLoginToken}; onSuccess gets the raw GetMyChartLoginToken response. */
    public interface LoginTokenListener {
        /**
         * isNewContext is true when this request's patient index differs from the session type
         * that was active when the request started.
         */
        void onSuccess(String responseString, boolean isNewContext);

        void onError(ServiceError serviceError);
    }

    public interface UrlCreationListener {
        void onUrlCreated(UrlCreationResult result);

        void onUrlCreationFailed(ServiceError serviceError);
    }

    /** A MyChart URL that logs the web view in to a page. */
    public static final class UrlCreationResult {
        /**
         * createCustomMyChartUrl builds one of these only when the parsed reply has a non-empty
         * URL, so getMyChartUrl is non-empty for the results it builds.
         */
        private final GetLoginTokenResponse response;

        UrlCreationResult(GetLoginTokenResponse response) {
            this.response = response;
        }

        public List<String> getAllowedHosts() {
            return response.getAllowedHosts();
        }

        public String getMyChartUrl() {
            return response.getUrl();
        }

        public String getUriEncodedSsoPostData() {
            return response.getUriEncodedSsoPostData();
        }

        public boolean isSsoPost() {
            return response.isSsoPost();
        }
    }

    /** Header fields the web view sets itself. */
    private static final Set<String> RESERVED_HEADER_FIELDS = new HashSet<>(Arrays.asList(
            "accept", "accept-encoding", "authorization", "connection", "content-length", "content-type", "cookie",
            "host", "origin", "referer", "user-agent"));


    private WebAppUtil() {
    }

    //region Availability
    public static boolean isMobileOptimizedFeatureAvailable() {
        // Gates every availability check below. Without the MobileOptimizedWeb feature from
        // authentication, neither a user nor a proxy may open the pages.
        return Session.hasAvailable2015Feature(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
    }

    /** True when a proxy may not open the web app: the server lacks the proxy (NPP) mobile-optimized jump. */
    public static boolean isProxyRestricted(boolean isProxy) {
        // A non-proxy gets false whatever the flags. A proxy is restricted only while the 2018
        // NPP_MOBILE_OPTIMIZED_JUMP feature is absent.
        return isProxy && !Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.NPP_MOBILE_OPTIMIZED_JUMP);
    }

    public static boolean isWebAppSupportedForUser(boolean isProxy) {
        // Example: feature present, proxy user, no NPP jump flag gives true && !true, which is
        // false.
        return isMobileOptimizedFeatureAvailable() && !isProxyRestricted(isProxy);
    }

    public static boolean isWebAppSupported() {
        // The proxy status is read from the session on each call, not cached, so the answer
        // follows the current login.
        return isWebAppSupportedForUser(Session.isProxyUser());
    }

    public static boolean isAvailable() {
        // isAvailable, isWebAppAvailable and isPatientFacingWebEnabled all return exactly what
        // isWebAppSupported returns.
        return isWebAppSupported();
    }

    public static boolean isWebAppAvailable() {
        return isWebAppSupported();
    }

    public static boolean isPatientFacingWebEnabled() {
        return isWebAppSupported();
    }
    //endregion

    //region Header fields and cookies
    public static synchronized boolean isHttpHeaderFieldAllowed(String field) {
        // The name is trimmed and lower-cased with Locale.US before the reserved-set lookup, so
        // locale case rules can't change it. For example " Content-Type " is refused just like
        // "content-type".
        return !StringHelper.isNullOrEmpty(field) && !RESERVED_HEADER_FIELDS.contains(field.trim().toLowerCase(Locale.US));
    }

    public static synchronized boolean setHttpHeaderField(String field, String value) {
        // A null value is refused and false tells the caller nothing was set. The name is stored
        // trimmed, which matches removeHttpHeaderField, since it also trims.
        if (!isHttpHeaderFieldAllowed(field) || value == null) {
            return false;
        }
        HttpHeaderFieldsManager.getInstance().setHeaderField(field.trim(), value);
        return true;
    }

    public static synchronized void removeHttpHeaderField(String field) {
        if (field != null) {
            // Null is ignored. The name is trimmed like setHttpHeaderField stores it, but its case
            // is passed on as given.
            HttpHeaderFieldsManager.getInstance().removeHeaderField(field.trim());
        }
    }

    public static synchronized void removeAllHttpHeaderFields() {
        HttpHeaderFieldsManager.getInstance().removeAllHeaderFields();
    }

    public static synchronized Map<String, String> getAllHttpHeaderFields() {
        return HttpHeaderFieldsManager.getInstance().getHeaders();
    }

    /** The extra header fields for loading a MyChart page. */
    public static Map<String, String> getRequestHeaders() {
        // This method takes no lock itself; getAllHttpHeaderFields takes the class lock.
        return getAllHttpHeaderFields();
    }

    public static synchronized void addCookieToAllowList(String cookieName) {
        if (!StringHelper.isNullOrEmpty(cookieName)) {
            // Guarded by StringHelper.isNullOrEmpty, whereas removeCookieFromAllowList below
            // forwards its argument with no check.
            CookieAllowListManager.getInstance().addCookie(cookieName);
        }
    }

    public static synchronized void removeCookieFromAllowList(String cookieName) {
        CookieAllowListManager.getInstance().removeCookie(cookieName);
    }

    public static synchronized void clearAllCookiesFromAllowList() {
        CookieAllowListManager.getInstance().clear();
    }

    /** Cookies kept when a web session's cookies are cleared. */
    public static synchronized Set<String> getAllCookiesFromAllowList() {
        // WebAppHelper reads this set when it clears the cookies of a given URL, so allowed names
        // survive clearSession. A clear with no URL removes every cookie, these included.
        return CookieAllowListManager.getInstance().getAllowedCookieNames();
    }
    //endregion

    //region Login token
    /**
     * Asks the server (GetMyChartLoginToken) for the URL that opens the page (mode) with the parameters, logged in
     * as the patient at patientIndex (-1: the user), or for the linked organization orgId when isOrg.
     */
    public static void fetchLoginToken(Context context, String mode, List<Parameter> params, boolean requireLogin, int patientIndex,
                                       final LoginTokenListener listener, boolean isOrg, String orgId) throws IOException {
        // Computed before the request is sent. With no session yet the active type is
        // Integer.MIN_VALUE, so the first fetch for any index, -1 for the user included, counts as
        // a new context.
        final boolean isNewContext = WebAppHelper.getActiveSessionType() != patientIndex;
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                // The active session type changes only on success. After a failure the earlier
                // patient's session stays marked active, and the next request is compared against
                // it.
                WebAppHelper.setActiveSessionType(patientIndex);
                listener.onSuccess(responseString, isNewContext);
            }

            @Override
            public void onFailure(ServiceError error) {
                listener.onError(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        builder.startDocument();
        builder.startTag("GetMyChartLoginTokenRequest");
        builder.addElement("Mode", mode);
        builder.startTag("Parameters");
        // A null list still sends an empty Parameters element. Each name and value goes out as
        // stored, not passed through getDecodedValue.
        if (params != null) {
            for (Parameter param : params) {
                builder.startTag("Parameter");
                builder.addElement("Name", param.getName());
                builder.addElement("Value", param.getValue());
                builder.endTag("Parameter");
            }
        }
        builder.endTag("Parameters");
        builder.addElement("RequireLogin", Boolean.toString(requireLogin));
        // IsExternal and OrgID are added together or not at all. With isOrg true but orgId failing
        // the check, the request goes out as an ordinary one.
        if (isOrg && !StringHelper.isNullOrEmpty(orgId)) {
            builder.addElement("IsExternal", "true");
            builder.addElement("OrgID", orgId);
        }
        builder.endTag("GetMyChartLoginTokenRequest");
        builder.endDocument();

        // Example: patientIndex -1 gives "-1/GetMyChartLoginToken", while index 2 gives the plain
        // name. The index itself is always passed to callPatientService as well.
        String functionId = patientIndex < 0 ? "-1/GetMyChartLoginToken" : "GetMyChartLoginToken";
        task.callPatientService(functionId, builder.toString(), patientIndex);
    }

    /** Makes a logged-in URL for a MyChart page (mode) of the current patient with the query parameters. */
    public static void createCustomMyChartUrl(Context context, String mode, Map<String, String> queryParams, final UrlCreationListener listener) {
        // Each map entry becomes one Parameter in the map's iteration order. A null map sends no
        // parameters.
        List<Parameter> params = new ArrayList<>();
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                params.add(new Parameter(entry.getKey(), entry.getValue()));
            }
        }
        try {
            // Always requires login for the local user's index and never targets an organization
            // (isOrg false, orgId null).
            fetchLoginToken(context, mode, params, true, Session.getLocalUserIndex(), new LoginTokenListener() {
                @Override
                public void onSuccess(String responseString, boolean isNewContext) {
                    GetLoginTokenResponse response = JsonUtil.fromJson(responseString, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);
                    // A null parse result and an empty URL both end in onUrlCreationFailed, with a
                    // new ServiceError that carries no cause.
                    if (response == null || StringHelper.isNullOrEmpty(response.getUrl())) {
                        listener.onUrlCreationFailed(new ServiceError());
                    } else {
                        listener.onUrlCreated(new UrlCreationResult(response));
                    }
                }

                @Override
                public void onError(ServiceError serviceError) {
                    listener.onUrlCreationFailed(serviceError);
                }
            }, false, null);
        } catch (IOException e) {
            // The IOException that fetchLoginToken declares is wrapped into a ServiceError, so the
            // listener hears of it through onUrlCreationFailed instead of an exception.
            listener.onUrlCreationFailed(new ServiceError(e));
        }
    }
    //endregion
}
