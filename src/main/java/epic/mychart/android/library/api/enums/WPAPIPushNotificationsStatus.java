package epic.mychart.android.library.api.enums;

/**
 * Push notification state of this device.
 */
public enum WPAPIPushNotificationsStatus {
    ON,
    OFF,
    NOT_SUPPORTED
}
