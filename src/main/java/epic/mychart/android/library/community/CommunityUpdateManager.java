/*
 * Keeps a single instance whose operation status and cached timestamp are guarded by its monitor.
 * refresh, or any handleAction other than "stop", resets the timestamp to "-1", marks the manager
 * ready and calls startUpdate. startUpdate claims the update by setting status 1 and posts the
 * timestamp to the community GetCommunityUpdates service with the user's token and headers. On a
 * reply it stores the new timestamp. broadcast then sets the manager back to stopped and sends a
 * local broadcast with the success flag and response, so each further update needs the status set
 * back to 0 first.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Asks the server for changes to the patient's linked (community) organizations since the cached timestamp and
 * broadcasts the result (action COMMUNITY_DATA_UPDATING), which MyChartManager handles and repeats from.
 * Operation status: -1 stopped, 0 ready to update, 1 updating.
 */
public final class CommunityUpdateManager {
    /**
     * Prefix of the broadcast action and extra keys; receivers must build the same full strings.
     */
    private static final String PREFIX = "epic.mychart.android.library.utilities.";
    private static final CommunityUpdateManager INSTANCE = new CommunityUpdateManager();

    /**
     * Starts stopped, so startUpdate does nothing until refresh or setOperationStatus sets 0.
     */
    private int operationStatus = -1;
    /**
     * The timestamp sent to the server; "-1" is the reset value used by refresh and by "stop".
     */
    private String cachedTimestamp = "-1";

    private CommunityUpdateManager() {
    }

    public static CommunityUpdateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setOperationStatus(Context context, int status) {
        operationStatus = status;
    }

    public synchronized void setCachedTimestamp(String timestamp) {
        cachedTimestamp = timestamp;
    }

    /** Starts the updates over, from the beginning. */
    public static void refresh(Context context) {
        INSTANCE.setCachedTimestamp("-1");
        INSTANCE.setOperationStatus(context, 0);
        startUpdate(context);
    }

    /** "stop" stops the updates (e.g. at logout); any other action starts them over. */
    public void handleAction(String action) {
        // The action is compared ignoring case, so "STOP" also stops; stopping clears the
        // timestamp as well as the status.
        if ("stop".equalsIgnoreCase(action)) {
            setOperationStatus(null, -1);
            setCachedTimestamp("-1");
        } else if (MyChartManager.applicationContext != null) {
            refresh(MyChartManager.applicationContext);
        }
    }

    /** Runs one update if the updates are ready and the patient's organization has community linking. */
    public static void startUpdate(Context context) {
        final Context appContext = context.getApplicationContext();
        final UserContext userContext = Session.getUserContext();
        String timestamp;
        // The check and the move to status 1 share one lock, so when two calls overlap only the
        // first sends a request; the second sees 1 and returns.
        synchronized (INSTANCE) {
            if (INSTANCE.operationStatus != 0 || userContext == null || userContext.getUser() == null
                    || !CommunityUtil.isCommunityEnabled()) {
                return;
            }
            INSTANCE.operationStatus = 1;
            // The timestamp is copied under the lock; the request itself runs outside it.
            timestamp = INSTANCE.cachedTimestamp;
        }
        WebService<CommunityUpdateResponse> service = new WebService<>(true);
        String url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        // The user's own Interconnect URL is used unless it is null or empty, in which case the
        // provider's default is used; "_2017" is appended to that string itself before the
        // community/GetCommunityUpdates path is added.
        service.setUrl(Uri.parse((StringUtils.isNullOrEmpty(url) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : url)
                + "_2017").buildUpon().appendEncodedPath("community/GetCommunityUpdates").build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, CommunityUpdateResponse.class, userContext));
        // The timestamp is the only body parameter, "-1" right after a reset.
        service.addParameter("Timestamp", timestamp);
        // A failed request skips this handler and broadcasts false with no response, leaving the
        // timestamp unchanged.
        service.onComplete(response -> {
            // The cached timestamp changes only on a reply that carries one; a null response or
            // timestamp keeps the old value yet is still broadcast as success.
            if (response != null && response.getTimestamp() != null) {
                INSTANCE.setCachedTimestamp(response.getTimestamp());
            }
            broadcast(appContext, true, response);
        }).onError(ex -> broadcast(appContext, false, null)).run();
    }

    private static void broadcast(Context context, boolean success, CommunityUpdateResponse response) {
        // Every outcome returns the status to -1, so another startUpdate does nothing until the
        // status is set to 0 again, as refresh does.
        INSTANCE.setOperationStatus(context, -1);
        Bundle bundle = new Bundle();
        bundle.putBoolean(PREFIX + "COMMUNITY_UPDATING_STATUS", success);
        bundle.putSerializable(PREFIX + "ARG_KEY_COMMUNITY_ASYNC_UPDATING_RESPONSE", response);
        Intent intent = new Intent(PREFIX + "COMMUNITY_DATA_UPDATING");
        // The flag and response go in a Bundle under one extra of the intent, sent only within the
        // app through LocalBroadcastManager.
        intent.putExtra(PREFIX + "COMMUNITY_UPDATING_RESPONSE", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
