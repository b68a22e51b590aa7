package epic.mychart.android.library.api.enums;

/**
 * The level of access the current user has for a feature.
 */
public enum WPAPIAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    DEVICE_VERSION_NOT_SUPPORTED,
    FEATURE_SETTING_DISABLED,
    MISSING_APP_PERMISSION,
    MENUS_NOT_LOADED,
    UNKNOWN_ERROR
}
