package epic.mychart.android.library.api.enums;

/**
 * Result of changing this device's push notification state.
 */
public enum WPAPISetPushNotificationsStatusResult {
    TURNED_ON,
    TURNED_OFF,
    FAILED_TO_TURN_ON,
    FAILED_TO_TURN_OFF,
    NOT_SUPPORTED
}
