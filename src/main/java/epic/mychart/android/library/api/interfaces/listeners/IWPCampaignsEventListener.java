package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Notified of events on the campaigns fragment.
 */
public interface IWPCampaignsEventListener {
    void onAllCampaignsDismissed();
}
