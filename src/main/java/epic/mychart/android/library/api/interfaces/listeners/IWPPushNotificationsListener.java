/*
 * Callback with two entry points: one receives the device's current push notification status, the
 * other the outcome of a request to change that status.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus;
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult;

/**
 * Receives this device's push notification status.
 */
public interface IWPPushNotificationsListener {
    void onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus status);

    void onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult result);
}
