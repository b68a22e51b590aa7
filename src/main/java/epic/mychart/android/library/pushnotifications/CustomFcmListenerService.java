package epic.mychart.android.library.pushnotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a notification for each incoming FCM message and hands new tokens to
 * RegistrationIntentService.
 */
public class CustomFcmListenerService extends FirebaseMessagingService
{

    public static String RECEIVED_COMPANION_NOTIFICATION = "CustomFcmListenerService.RECEIVED_COMPANION_NOTIFICATION";

    /**
     * Custom intent filter for the firebase token.
     */
    public static String RECEIVED_FIREBASE_TOKEN = "CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN";

    /**
     * Takes an orgId possibly in the format "epic.mychart-12345" and returns just
     * the portion following the hyphen "12345".  If there was no hyphen, or if there
     * was nothing after the hyphen, then this method returns empty string.
     */
    public static String getOrgId (String orgId)
    {
        // A null orgId throws NullPointerException here. For "abc-" the part after the hyphen is
        // empty, so "" is returned.
        final int i = orgId.lastIndexOf ('-');
        return ((i >= 0) && !StringUtils.isNullOrEmpty (orgId = orgId.substring (i + 1))) ? orgId : "";
    }

    /**
     * Returns push notification id and increments it, synchronized method to avoid race conditions
     * @return The push notification id
     */
    private static synchronized int nextPushNotificationId () {

        // The counter is persisted, so ids keep rising across restarts. The pre-increment value is
        // returned, so the first id is 0. The synchronized lock only covers this process, and id +
        // 1 wraps to a negative number past Integer.MAX_VALUE.
        int id = PreferencesStore.getInt ("FirebaseMessagingService#PushNotificationID",0);

        PreferencesStore.putInt ("FirebaseMessagingService#PushNotificationID",id + 1);

        return id;
    }

    /**
     * Returns the channel to put the notification on.  There's two channels, by default we place in on the general one.
     * If the payload pn source is from companion or tasks then we use the companion channel.
     * @param payloadPNSource the source of the incoming payload.
     * @return the name of the channel to use for the notification.
     */
    private String getNotificationChannel(String payloadPNSource){
        Context context = getApplicationContext();
        // Companion sources and "Tasks" sources go to the to-do channel; every other source,
        // including "", goes to the general channel.
        if (isCompanionSource(payloadPNSource) || StringHelper.containsSplitValue(payloadPNSource, "#", "Tasks", false)) {
            return NotificationUtil.createTodoChannel(context);
        } else {
            return NotificationUtil.createGeneralChannel(context);
        }
    }

    /**
     * Gets the notification source from the payload of the incoming push notification.
     * @param payload the Json payload from the push notification.
     * @return the string value of the notification source or an empty string if none found.
     */
    private String getNotificationSource(JSONObject payload) throws JSONException
    {
        // isNull is true both for a missing key and for JSON null, so either gives "". Non-string
        // values come back as their string form.
        return payload.isNull("notificationSource") ? "" : payload.getString("notificationSource");
    }

    /**
     * Figures out if the pn source is from care companion, if so we need to do more than just display the push notification.
     */
    private boolean isCompanionSource(String source){
        // "CareCompanion" must match the whole source, while "VirtualCare" only has to be the
        // first "#"-separated part; for example, "VirtualCare#Visit" counts as companion. The
        // source must not be null, or split throws.
        boolean ccaSource = StringHelper.equalsIgnoreCaseNullable(source, "CareCompanion");
        source =  source.split("#")[0];
        return StringHelper.equalsIgnoreCaseNullable(source, "VirtualCare") || ccaSource;
    }

    /**
     * Called when push notification is received
     * @param message The payload that has been received
     */
    @Override
    public void onMessageReceived (RemoteMessage message) {
        try
        {
            // Invalid JSON or a missing "alert" field throws into the catch blocks below, so the
            // message is dropped and no notification is shown.
            JSONObject payload = getJsonObjectPayload ((String) message.getData ().get ("payload"));

            // Grab the notification title that was provided by the server, or the application
            // name if none was provided.
            String title = (payload.isNull ("messageTitle") ? MyChartManager.getApplicationName (CustomFcmListenerService.this) : payload.getString ("messageTitle"));
            // However, the notification message must be provided.
            String message_str = payload.getString ("alert");
            // The id is used up before any later step can fail, so a failure leaves a gap in the
            // sequence.
            final int notificationId = nextPushNotificationId();
            final String payloadPNSource = getNotificationSource(payload);
            // The companion broadcast is sent in addition to the notification, not instead of it.
            if(isCompanionSource(payloadPNSource)){
                Intent intent = new Intent(RECEIVED_COMPANION_NOTIFICATION);
                sendBroadcastToLocalBroadcastManager(intent);
            }
            final String channelId = getNotificationChannel(payloadPNSource);
            sendNotification(title, message_str, notificationId, channelId, message);

        }
        catch (AssertionError e)
        {
            Log.e ("PayloadException", e.toString ());
        }
        catch (Exception e)
        {
            Log.e ("PayloadException", e.toString ());
        }
    }

    /**
     * Called when a new FCM token is issued
     */
    @Override
    public void onNewToken (String token) {
        super.onNewToken (token);
            // Kick off registration intent service with new firebase token
            Intent intent = new Intent (this, RegistrationIntentService.class);
            intent.putExtra(RECEIVED_FIREBASE_TOKEN, token);
            RegistrationIntentService.enqueue(this, intent);
    }

    /**
     * @param payload The original, raw payload string that was received from FCM.
     * @return Attempt to construct a JSONObject from the payload.
     * @throws JSONException If \p payload could not be parsed as valid JSON data.
     */
    public JSONObject getJsonObjectPayload (final String payload) throws JSONException
    {
        return new JSONObject (payload);
    }

    /**
         *  Broadcast a message containing \p intent to anybody who registered to listen to it
         *  with a LocalBroadcastManager.
         *
         *  @see androidx.localbroadcastmanager.content.LocalBroadcastManager
         *  @param intent The intent
         */
    public boolean sendBroadcastToLocalBroadcastManager (final Intent intent)
    {
        return LocalBroadcastManager.getInstance (getApplicationContext ()).sendBroadcast (intent);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    public void sendNotification(String title, String messageBody, int notificationId, String channelId, RemoteMessage remoteMessage) {
        // FLAG_ONE_SHOT means the notification's pending intent can be used only once.
        NotificationUtil.showRemoteMessageNotification(this, channelId, notificationId, PendingIntent.FLAG_ONE_SHOT, title, messageBody, remoteMessage);
    }
}
