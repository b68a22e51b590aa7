package epic.mychart.android.library.location.fragments;

import android.util.Log;

/**
 * Reports a fragment that was shown without the arguments it needs.
 */
final class FragmentErrorReporter {
    private FragmentErrorReporter() {}

    static void reportMissingArguments(int fragmentId) {
        Log.e("ArrivalFragments", "Fragment " + fragmentId + " was created without its arguments");
    }
}
