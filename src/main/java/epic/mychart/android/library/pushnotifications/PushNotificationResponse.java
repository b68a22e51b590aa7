/*
 * Wrapper for the details response; the "PushNotification" JSON key maps into a
 * PushNotificationDetails. The no-argument constructor leaves it null until the response is parsed
 * into it.
 */
package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

public class PushNotificationResponse {

    @SerializedName ("PushNotification")
    private PushNotificationDetails pushNotification;

    public PushNotificationResponse(){
    }

    public PushNotificationResponse(PushNotificationDetails newPushNotification)
    {
        pushNotification = newPushNotification;
    }

    public PushNotificationDetails getPushNotification() {
        return pushNotification;
    }
}
