/*
 * Handles the relink prompt from GoogleFitLinkCallback. Accepting sets the fragment's sign-in
 * flag, and dismissal calls showFlowsheetContent, which opens health links if the flag is set.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Listener for the dialog asking the user to relink Google Fit.
 */
class RelinkDialogListener implements DialogHelper.DialogCallback2 {
    final GoogleFitLinkCallback callback;

    RelinkDialogListener(GoogleFitLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        callback.fragment.setTrySignIn(true);
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        // no-op
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.fragment.showFlowsheetContent(callback.trySignIn);
    }
}
