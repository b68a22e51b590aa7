package epic.mychart.android.library.deeplink;

import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.pushnotifications.PushNotificationDetails;
import epic.mychart.android.library.pushnotifications.PushNotificationServiceFactory;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads the deep link of a push notification from the server (the notification's details, by its ID) so that it
 * can be executed, or hands it to a {@link DeepLinkListener} that navigates to it.
 */
public class DeepLinkExecutor implements IDeepLinkLoader {

    /** Told the push notification details and the deep link they lead to (null if none), instead of executing it. */
    public interface DeepLinkListener {
        void onDeepLinkExecuted(PushNotificationDetails pushNotificationDetails, IDeepLink initialDeepLink);
    }

    private final String pushNotificationId;
    private PushNotificationDetails details;
    private DeepLinkListener detailsListener;

    public DeepLinkExecutor(String pushNotificationId, PushNotificationDetails details, DeepLinkListener detailsListener) {
        this.pushNotificationId = pushNotificationId;
        this.details = details;
        this.detailsListener = detailsListener;
    }

    public void setDetailsListener(DeepLinkListener detailsListener) {
        this.detailsListener = detailsListener;
    }

    /**
     * The deep link of a push message whose "payload" JSON names the notification ("pnID") and its organization
     * ("orgID"); its URL is loaded from the server. Null if the message has no such payload.
     */
    public static DeepLink fromRemoteMessage(RemoteMessage message) {
        String payload = message == null ? null : message.getData().get("payload");
        if (payload == null) {
            return null;
        }
        String pnId;
        String orgId;
        try {
            JSONObject json = new JSONObject(payload);
            pnId = json.optString("pnID");
            orgId = NotificationActivity.resolveOrgId(json.optString("orgID"));
        } catch (JSONException e) {
            return null;
        }
        if (StringHelper.isEmpty(pnId)) {
            return null;
        }
        DeepLinkContext.PushNotification.setId(pnId);
        Map<DeepLinkParam, Object> params = new HashMap<>();
        params.put(DeepLinkParam.Context, DeepLinkContext.PushNotification);
        params.put(DeepLinkParam.DataLoader, new DeepLinkExecutor(pnId, null, null));
        params.put(DeepLinkParam.AlertProvider, new NotificationAlertProvider(orgId));
        params.put(DeepLinkParam.OrgId, orgId);
        return DeepLink.create(null, params, EnumSet.of(DeepLinkOption.PreventSwitchOrgsOnLoginPage,
                DeepLinkOption.RetrieveExtraDataFromServer, DeepLinkOption.ShowAlertForMismatchedOrg,
                DeepLinkOption.ExternalDeepLink));
    }

    @Override
    public void loadData(final IDeepLink deepLink, final Function1<Boolean, Unit> callback) {
        if (details != null) {
            onLoaded(deepLink, callback);
            return;
        }
        PushNotificationServiceFactory.getFactory().createPushNotificationDetailsService(Session.getUserContext(), pushNotificationId)
                .onComplete(result -> {
                    details = result == null ? null : result.getPushNotification();
                    onLoaded(deepLink, callback);
                })
                .onError(ex -> onLoaded(deepLink, callback))
                .run();
    }

    private void onLoaded(IDeepLink deepLink, Function1<Boolean, Unit> callback) {
        boolean recognized = details != null && new DeepLink(details.getDeepLinkUrl()).isValidUrl();
        if (detailsListener == null) {
            callback.invoke(recognized);
            return;
        }
        IDeepLink link = null;
        if (recognized) {
            link = createDeepLink(deepLink);
            link.getOptionSet().remove(DeepLinkOption.RetrieveExtraDataFromServer);
        }
        detailsListener.onDeepLinkExecuted(details, link);
    }

    /** The deep link of the loaded details, for the notification's patient, with the original's params and options. */
    @Override
    public IDeepLink createDeepLink(IDeepLink deepLink) {
        IDeepLink link = deepLink.withUrl(details.getDeepLinkUrl());
        if (!StringHelper.isEmpty(details.focusWpr)) {
            link.getParams().put(DeepLinkParam.WprId, details.focusWpr);
        }
        return link;
    }
}
