/*
 * Serializable holder for push notification details returned by the server: deep-link URL,
 * notification ID and focus WPR, each mapped from its named JSON key.
 */
package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotificationDetails implements Serializable {

    @SerializedName ("DeepLinkURL")
    public String deepLinkUrl;

    @SerializedName ("PushNotificationID")
    public String pushNotificationId;

    @SerializedName ("FocusWPR")
    public String focusWpr;

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }
}
