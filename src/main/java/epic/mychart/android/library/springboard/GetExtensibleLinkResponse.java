package epic.mychart.android.library.springboard;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the GetExtensibleLink service: the url of an FDI link and the hosts it may navigate to.
 */
public class GetExtensibleLinkResponse {

    /** How the link is opened. */
    public enum LaunchMode {
        Internal(1),
        External(2),
        Popup(3);

        private final int value;

        LaunchMode(int value) {
            this.value = value;
        }

        public static LaunchMode getEnum(int value) {
            for (LaunchMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return External;
        }
    }

    @SerializedName("Url")
    private String url;

    @SerializedName("AllowedHosts")
    private String allowedHosts;

    public String getUrl() {
        return url;
    }

    public String getAllowedHosts() {
        return allowedHosts;
    }
}
