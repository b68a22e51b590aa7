package epic.mychart.android.library.general;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;

/**
 * Whether the current user may use a feature, and why not.
 */
public enum AccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    DEVICE_VERSION_NOT_SUPPORTED,
    FEATURE_SETTING_DISABLED,
    MISSING_APP_PERMISSION,
    MENUS_NOT_LOADED,
    UNKNOWN_ERROR;

    /** The same result as the public API names it. */
    public WPAPIAccessResult apiValue() {
        return WPAPIAccessResult.valueOf(name());
    }
}
