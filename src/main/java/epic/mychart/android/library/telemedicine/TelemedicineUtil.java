package epic.mychart.android.library.telemedicine;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;

/**
 * Checks around video visits (telemedicine).
 */
public final class TelemedicineUtil {
    private TelemedicineUtil() {}

    /**
     * Whether the server can show video visits of other organizations.
     */
    public static boolean isCrossOrgFeatureAvailable() {
        return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.XORG_TELEHEALTH);
    }

    /**
     * Whether the current patient may join video visits from the app.
     */
    public static boolean isTelemedicineEnabled() {
        return !Session.currentPatientHasCategory("DENYJOININGVIDEOVISITS");
    }

    /**
     * Whether video visits restricted for the app are shown anyway (a device setting).
     */
    public static boolean isTelemedicineOverrideEnabled() {
        return PreferencesStore.getBooleanOrFalse("wp_telemedicine_override");
    }
}
