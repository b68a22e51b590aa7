package epic.mychart.android.library.api.interfaces.listeners;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Receives the goals fragment once it is created (null when there are no goals).
 */
public interface IWPOnCreateGoalsFragmentListener {
    void onCreated(Fragment fragment);

    void onFailed(WPAPIError error);
}
