package epic.mychart.android.library.api.enums;

/**
 * How far the current user is authenticated.
 */
public enum WPAPIAuthenticationStatus {
    NOT_AUTHENTICATED,
    LIMITED_AUTHENTICATION,
    FULLY_AUTHENTICATED
}
