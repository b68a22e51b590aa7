package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Listener the host app registers with WPAPIAuthentication for logout.
 */
public interface IWPOnLogoutListener {
}
