package epic.mychart.android.library.components;

import androidx.fragment.app.Fragment;

/**
 * Finds the controller the public WPAPI hands out for a library fragment.
 */
public final class WPAPIControllerLookup {
    private WPAPIControllerLookup() {
    }

    /** Library fragments are their own WPAPI controllers: the fragment is shown as it is. */
    public static Fragment getWPAPIControllerForFragment(Fragment fragment) {
        return fragment;
    }
}
