package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPDeepLinkActionListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPGetPushNotificationDetailsListener;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.pushnotifications.PushNotificationResponse;
import epic.mychart.android.library.pushnotifications.PushNotificationServiceFactory;
import epic.mychart.android.library.utilities.Session;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Use this static class to interact with the DeepLink API.  You will only need to use this class if you are
 * handling your own Deep Links and Push Notifications.
 *
 * <b>Executing Deep Links &amp; Push Notifications</b>
 *
 * Use {@link #execute(Context, IWPDeepLink)}, {@link #execute(Context, String)} or
 * {@link #execute(Context, RemoteMessage)} to execute a deep link.  The returned {@link WPAPIDeepLinkExecuteResult}
 * tells whether the deep link was executed, or why it was not.
 *
 * <b>Listening for Deep Link Actions</b>
 *
 * To listen for when deep links move the user to different screens in MyChart, set an IWPDeepLinkActionListener
 * with {@link #setDeepLinkActionListener(IWPDeepLinkActionListener)} before the deep link is executed.
 *
 * To remove the deep link action listener, call {@link #removeDeepLinkActionListener()}.
 */
public class WPAPIDeepLinkManager {
    // region Public Methods
    /**
     * Execute a Deep Link for the MyChart library. The {@link WPAPIDeepLinkExecuteResult} returned will indicate
     * whether the Deep Link was executed, failed as a result of user state, and other possible reasons why it could
     * not have executed.
     *
     * @param context The activity context that the deep link should surface results on.
     * @param deepLink The {@link IWPDeepLink} to execute (as a given MyChart deep link).
     * @return the WPAPIDeepLinkExecuteResult, indicating whether the Deep Link was executed and if any additional steps to handle the deep link need handled
     */
    @NonNull
    public static WPAPIDeepLinkExecuteResult execute(@Nullable Context context, @NonNull IWPDeepLink deepLink) {
        return DeepLinkHandler.executeLink(context, deepLink);
    }

    /**
     * Execute a Deep Link for the MyChart library. The {@link WPAPIDeepLinkExecuteResult} returned will indicate
     * whether the Deep Link was executed, failed as a result of user state, and other possible reasons why it could
     * not have executed.
     *
     * @param context The activity context that the deep link should surface results on.
     * @param deepLinkString a String containing the deep link to execute
     * @return the WPAPIDeepLinkExecuteResult, indicating whether the Deep Link was executed and if any additional steps to handle the deep link need handled
     */
    @NonNull
    public static WPAPIDeepLinkExecuteResult execute(@Nullable Context context, @NonNull String deepLinkString) {
        // A string link is executed with FromFeatureAndCodeModule as its only option. The other
        // overloads go through separate handler entry points and pass no options from here.
        return DeepLinkHandler.executeUrlWithOptions(context, deepLinkString,
                new HashSet<>(Arrays.asList(new DeepLinkOption[]{DeepLinkOption.FromFeatureAndCodeModule})));
    }

    /**
     * Execute the Deep Link provided in the remote message sent as a push notification.  The {@link WPAPIDeepLinkExecuteResult} returned will indicate
     * whether the Deep Link was executed, failed as a result of user state, and other possible reasons why it could
     * not have executed.
     *
     * @param context The activity context that the deep link should surface results on.
     * @param remoteMessage the remote message containing the push notification payload
     * @return the WPAPIDeepLinkExecuteResult, indicating whether the Deep Link was executed and if any additional steps to handle the deep link need handled
     */
    @NonNull
    public static WPAPIDeepLinkExecuteResult execute(@Nullable Context context, @NonNull RemoteMessage remoteMessage) {
        // The whole push payload is handed over, and parsing it into a link happens in
        // DeepLinkHandler.
        return DeepLinkHandler.executePushNotification(context, remoteMessage);
    }

    /**
     * Get the information for the current deep link.
     *
     * @return a mapping of the deep link's parameters
     */
    @NonNull
    @Deprecated
    public static Map<String, String> getDeepLinkInfo() {
        // Returns the query parameters of the link the handler currently holds, not of any link
        // passed in here.
        return DeepLinkHandler.getCurrentQueryParams();
    }

    /**
     * Provides information about whether the Deep Link Manager has a pending deep link.
     * @return true if the deep link manager has a pending deep link, false otherwise
     */
    @Deprecated
    public static boolean hasDeepLink() {
        return DeepLinkHandler.hasPendingDeepLink();
    }

    /**
     * Executes the given deep link without an activity context.
     *
     * @param deepLink the deep link encoded as a string
     */
    @Deprecated
    public static void setDeepLink(String deepLink) {
        // With a null context, results cannot surface on an activity. The execute result is
        // discarded, so the caller learns nothing about failure.
        execute(null, deepLink);
    }

    /**
     * Allow a listener to be called when a deep link goes to a specific screen. Only one listener can be attached at a
     * time. May be removed with {@link #removeDeepLinkActionListener()}
     *
     * @param listener A listener called when a deep link action occurs.
     */
    public static void setDeepLinkActionListener(@NonNull IWPDeepLinkActionListener listener) {
        // The listener lives in a static field, so there is one listener process-wide, and a new
        // call replaces the previous one. It stays referenced until it is removed or replaced.
        DeepLinkHandler.actionListener = listener;
    }

    /**
     * Remove the current deep link listener from the Deep Link Manager.
     */
    public static void removeDeepLinkActionListener() {
        // After this call, deep link actions are reported to no one until a new listener is set.
        DeepLinkHandler.actionListener = null;
    }

    /**
     * Gets the details of a push notification.  The listener's fail callback is called if the ID is empty or the
     * user is not fully authenticated.
     *
     * @param pnId the ID of the push notification
     * @param listener the listener to receive a succeed or fail callback, containing information about the push notification details
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static void getPushNotificationDetails(final String pnId, final IWPGetPushNotificationDetailsListener listener) {
        // A null or empty ID and any status short of FULLY_AUTHENTICATED both fail before a
        // request is made. They use the same callback, so the caller cannot tell the cases apart.
        if (StringUtils.isNullOrEmpty(pnId) || WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            listener.onFailToGetPushNotificationDetails();
            return;
        }

        // The request runs under the user context, not a patient context.
        PushNotificationServiceFactory.getFactory().createPushNotificationDetailsService(Session.getUserContext(), pnId)
            .onComplete(new OnWebServiceCompleteListener<PushNotificationResponse>() {
                @Override
                public void onWebServiceComplete(PushNotificationResponse result) {
                    // Only the parameters of the notification's deep link URL reach the listener,
                    // and the rest of the response is dropped.
                    Map<String, String> headers = DeepLinkHandler.parseParams(result.getPushNotification().getDeepLinkUrl());
                    listener.onGetPushNotificationDetails(headers);
                }
            })
            .onError(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    // Web service errors produce the same callback as the precondition failures
                    // above.
                    listener.onFailToGetPushNotificationDetails();
                }
            })
            .run();
    }
    // endregion
}
