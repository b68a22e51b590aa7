/*
 * Holds one device entry of the server's device list, filled either by Gson through the
 * SerializedName keys or by parse from XML, plus static helpers that keep push-notification state
 * in PreferencesStore. The instance fields describe a single device, while the static methods and
 * the saved push token use app-wide preference keys, so every Device instance sees the same saved
 * values. setPushToken writes the token both to the field and to preferences, and preferences are
 * where getStoredToken looks first before asking Firebase.
 */
package epic.mychart.android.library.accountsettings;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.PreferencesStore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A device registered with the MyChart server for push notifications; the saved push status lives in preferences.
 */
public class Device implements IXmlParsable {
    /** Whether push notifications are turned on for a device. */
    public enum PnStatus {
        UNKNOWN,
        ON,
        OFF
    }

    /**
     * Each key starts with the class name plus '#', which keeps these entries apart from other
     * keys in the same preferences store.
     */
    private static final String KEY_PN_STATUS = "epic.mychart.android.library.accountsettings.Device#pn_status";
    /**
     * This key is separate from KEY_PN_STATUS: setStoredPnStatus writes here, while savePnStatus
     * and getSavedPnStatus use the other key.
     */
    private static final String KEY_STORED_PN_STATUS = "epic.mychart.android.library.accountsettings.Device#stored_pn_status";
    private static final String KEY_NEEDS_SYNC = "epic.mychart.android.library.accountsettings.Device#needs_sync";
    private static final String KEY_PUSH_TOKEN = "epic.mychart.android.library.accountsettings.Device#push_token";
    private static final String KEY_PN_ENABLED = "epic.mychart.android.library.accountsettings.Device#pn_enabled";

    @SerializedName("DeviceID")
    private String id;
    @SerializedName("Description")
    private String description;
    @SerializedName("Name")
    private String name;
    @SerializedName("PushToken")
    private String pushToken;
    /**
     * Stays UNKNOWN when neither the JSON nor the XML carries a PnStatus value.
     */
    @SerializedName("PnStatus")
    private PnStatus pnStatus = PnStatus.UNKNOWN;

    /** For reading a device of the server's device list. */
    public Device() {
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        // Each pass advances one parser event; JsonUtil.shouldContinueParsing, given the parent
        // tag, decides when the device element is finished.
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, parentTag); eventType = parser.next()) {
            // Only start tags carry fields, so text and end-tag events are skipped.
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // nextText reads the element's text and leaves the parser on its end tag, so the
            // following next() moves past it. An element with child elements makes it throw
            // XmlPullParserException, and the text of unknown tags is read and dropped the same
            // way.
            String value = parser.nextText();
            if (name.equalsIgnoreCase("DeviceID")) {
                id = value;
            } else if (name.equalsIgnoreCase("Description")) {
                description = value;
            } else if (name.equalsIgnoreCase("Name")) {
                // The local variable name shadows the field, hence this.
                this.name = value;
            } else if (name.equalsIgnoreCase("PushToken")) {
                pushToken = value;
            } else if (name.equalsIgnoreCase("PnStatus")) {
                // Tag names are compared case-insensitively but the value is not: valueOf needs
                // the exact constant name such as "ON", and any other text, including "on", throws
                // IllegalArgumentException.
                pnStatus = PnStatus.valueOf(value);
            }
        }
    }

    public Device(String id, String description, String name) {
        this.id = id;
        this.description = description;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        // Saved so that getStoredToken can return it later, even from another Device instance.
        PreferencesStore.putString(KEY_PUSH_TOKEN, pushToken);
    }

    /** @return The push token saved in preferences, else the registration token Firebase holds for this app; empty before either exists. */
    public String getStoredToken() {
        String stored = PreferencesStore.getString(KEY_PUSH_TOKEN, "");
        // A null or empty saved value falls through to Firebase.
        if (stored != null && !stored.isEmpty()) {
            return stored;
        }
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        // The Firebase task is not waited on: a token comes back only if the task has already
        // finished successfully with a non-null result, otherwise the empty string.
        return task.isComplete() && task.isSuccessful() && task.getResult() != null ? task.getResult() : "";
    }

    public PnStatus getPnStatus() {
        return pnStatus;
    }

    public void setPnStatus(PnStatus pnStatus) {
        this.pnStatus = pnStatus;
    }

    public static PnStatus getSavedPnStatus() {
        // With nothing saved, the default UNKNOWN name parses back to UNKNOWN; the stored text
        // must be a constant name as written by savePnStatus.
        return PnStatus.valueOf(PreferencesStore.getString(KEY_PN_STATUS, PnStatus.UNKNOWN.name()));
    }

    public static void savePnStatus(PnStatus status) {
        PreferencesStore.putString(KEY_PN_STATUS, status.name());
    }

    public static void setStoredPnStatus(PnStatus status) {
        PreferencesStore.putString(KEY_STORED_PN_STATUS, status.name());
    }

    public static void setNeedsSync(boolean needsSync) {
        PreferencesStore.putBoolean(KEY_NEEDS_SYNC, needsSync);
    }

    public static boolean isPnEnabled() {
        // False until setPnEnabled(true) has been saved.
        return PreferencesStore.getBoolean(KEY_PN_ENABLED, false);
    }

    public static void setPnEnabled(boolean enabled) {
        PreferencesStore.putBoolean(KEY_PN_ENABLED, enabled);
    }
}
