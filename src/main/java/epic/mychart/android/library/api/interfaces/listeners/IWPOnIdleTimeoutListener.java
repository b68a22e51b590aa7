package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Notified when the idle timer expires.
 */
public interface IWPOnIdleTimeoutListener {
    void onIdleTimeout();

    void onIdleTimeoutComplete();
}
