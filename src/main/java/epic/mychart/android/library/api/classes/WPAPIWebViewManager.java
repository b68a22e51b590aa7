package epic.mychart.android.library.api.classes;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateMyChartUrlListener;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WPAPI class for managing web content.
 */

public final class WPAPIWebViewManager {

    /**
     * Holds only static delegates, so no instance is ever created.
     */
    private WPAPIWebViewManager() {
    }


    /**
     * Starts a jump token launch lock. <p></p>
     * The lock is released with {@link #endJumpTokenLaunchLock() endJumpTokenLaunchLock}.
     */
    public static void startJumpTokenLaunchLock() {
        // This class keeps no lock state of its own; the lock lives in WebSessionManager, so the
        // caller must pair each start with an end.
        WebSessionManager.lockJump();
    }
    
    /**
     * <p>Ends a jump token launch lock. (See {@link #startJumpTokenLaunchLock() startJumpTokenLaunchLock}).</p>
     */
    public static void endJumpTokenLaunchLock() {
        WebSessionManager.unlockJumpCreation();
    }
    


    /**
     * Sets an http header field and returns whether the operation was successful.
     *
     * @param field the name of the header field to add
     * @param value the value of the header field to add
     * @return true if field was added, false otherwise
     */
    public static boolean setHttpHeaderField(String field, String value) {
        // Header state is held by WebAppUtil, so every header method here reads and changes that
        // one shared set. The result is passed through unchanged.
        return WebAppUtil.setHttpHeaderField(field, value);
    }

    /**
     * Returns whether the given field is allowed.
     * @param field The name of the header field.
     * @return true if field is allowed, false otherwise.
     */
    public static boolean isHttpHeaderFieldAllowed(String field) {
        return WebAppUtil.isHttpHeaderFieldAllowed(field);
    }

    /**
     * Removes a header field.
     *
     * @param field the header field to be removed
     */
    public static void removeHttpHeaderField(String field) {
        WebAppUtil.removeHttpHeaderField(field);
    }

    /**
     * Removes all http header fields.
     */
    public static void removeAllHttpHeaderFields() {
        WebAppUtil.removeAllHttpHeaderFields();
    }

    /**
     * Returns a map of the header fields.
     *
     * @return map of header fields to their values
     */
    public static Map<String, String> getAllHttpHeaderFields() {
        return WebAppUtil.getAllHttpHeaderFields();
    }

    /**
     * This method adds a cookie to the allow list.
     * @param cookieName The name of the cookie to add to the allow list.
     */
    public static void addCookieToAllowList(String cookieName) {
        // As with headers, the allow list belongs to WebAppUtil, and this class holds no copy of
        // its own.
        WebAppUtil.addCookieToAllowList(cookieName);
    }

    /**
     * This method removes a particular cookie from the allow list.
     * @param cookieName The name of the cookie to remove from the allow list.
     */
    public static void removeCookieFromAllowList(String cookieName) {
        WebAppUtil.removeCookieFromAllowList(cookieName);
    }

    /**
     * This method removes all cookies from the allow list.
     */
    public static void clearAllCookiesFromAllowList() {
        WebAppUtil.clearAllCookiesFromAllowList();
    }

    /**
     * This method returns all cookies from the allow list.
     * @return set of allowed cookies.
     */
    public static Set<String> getAllCookiesFromAllowList() {
        return WebAppUtil.getAllCookiesFromAllowList();
    }

    /**
     * This method creates a mychart URL for a given mode, with optional query parameters.
     *
     *
     * @param context Context
     * @param mode target page of the app
     * @param queryParams query parameters to be added at the end of the URL
     * @param listener listener to process the response
     */
    public static void createCustomMyChartUrlForMode(final Context context, final String mode,  Map<String,
                                                     String> queryParams, final IWPCreateMyChartUrlListener listener) {
        //Validate required parameters
        if (StringUtils.isNullOrEmpty(mode)) {
            // A null or empty mode fails before any other check. The listener is called without a
            // null check, so it must be non-null.
            listener.onUrlCreationFailed(new WPAPIError("Must include a mode.", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        // Checks run in this order and the first failure returns. The listener gets exactly one
        // callback and no request is sent. A logged-out user sees NOT_AUTHENTICATED even when the
        // server also lacks the feature.
        if (!ActivityUtil.isLoggedIn()) {
            listener.onUrlCreationFailed(new WPAPIError("User must be logged in.", WPAPIErrorType.NOT_AUTHENTICATED));
            return;
        }

        if (!WebAppUtil.isMobileOptimizedFeatureAvailable()) {
            listener.onUrlCreationFailed(new WPAPIError("Mobile optimized feature is not available.",
                                                        WPAPIErrorType.MISSING_SERVER_UPDATE));
            return;
        }

        //Success so generate the mychart URL
        WebAppUtil.createCustomMyChartUrl(context, mode, queryParams, new WebAppUtil.UrlCreationListener() {
            @Override
            public void onUrlCreated(final WebAppUtil.UrlCreationResult response) {
                // Wraps the internal result so callers see only the public response interface.
                // Each getter reads the underlying response at the time it is called.
                listener.onUrlCreated(new IWPMyChartUrlResponse() {

                    @Override
                    public List<String> getAllowedHosts() {
                        return response.getAllowedHosts();
                    }

                    @Override
                    public String getMyChartUrl() {
                        return response.getMyChartUrl();
                    }

                    @Override
                    public String getUriEncodedSsoPostData() {
                        return response.getUriEncodedSsoPostData();
                    }

                    @Override
                    public boolean isSsoPost() {
                        return response.isSsoPost();
                    }
                });
            }

            @Override
            public void onUrlCreationFailed(ServiceError serviceError) {
                // ServiceError details are dropped here, so every request failure reaches the
                // caller with this same message and GENERIC_FAILURE.
                listener.onUrlCreationFailed(new WPAPIError("An error occurred when making the request", WPAPIErrorType.GENERIC_FAILURE));
            }
        });
    }
}
