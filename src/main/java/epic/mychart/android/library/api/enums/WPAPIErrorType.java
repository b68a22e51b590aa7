package epic.mychart.android.library.api.enums;

/**
 * The kind of failure reported by a WPAPIError.
 */
public enum WPAPIErrorType {
    GENERIC_FAILURE,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE
}
