package epic.mychart.android.library.api.interfaces.listeners;

import java.util.Map;

/**
 * Receives the deep link parameters of a push notification.
 */
public interface IWPGetPushNotificationDetailsListener {
    void onGetPushNotificationDetails(Map<String, String> details);

    void onFailToGetPushNotificationDetails();
}
