package epic.mychart.android.library.api.interfaces.listeners;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Receives the campaigns fragment once it is created (null when there are no campaigns).
 */
public interface IWPCreateCampaignsFragmentListener {
    void onCreated(Fragment fragment);

    void onFailed(WPAPIError error);
}
