package epic.mychart.android.library.api.interfaces.listeners;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Receives the care team fragment once it is created (null when there are no providers).
 */
public interface IWPOnCreateCareTeamFragmentListener {
    void onCreated(Fragment fragment);

    void onFailed(WPAPIError error);
}
