/*
 * Completes a Google Fit sync once the readings upload returns. It first clears the in-progress
 * flag and refreshes the sync state. On SUCCESS it marks the result intent to reload readings,
 * sets RESULT_OK and saves each row's page token under the linked id. Any other result shows an
 * error message chosen by the result type. In every case it resets the initial-sync flag, and it
 * closes the activity when finishActivity is set.
 */
package epic.mychart.android.library.googlefit;

import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogHelper;

import java.util.Iterator;
import java.util.Map;

class SyncResultCallback implements GoogleFitReadingsUploader.UploadCallback {
    final SyncCallback syncCallback;
    final Map pageTokens;

    @Override
    public void onUploadComplete(GoogleFitSyncResult result) {
        GoogleFitLinksFragment.setSyncInProgress(this.syncCallback.fragment, false);
        GoogleFitLinksFragment.refreshSyncState(this.syncCallback.fragment);
        if (!this.syncCallback.finishActivity) {
            GoogleFitLinksFragment.hideSyncing(this.syncCallback.fragment);
        }

        if (result == GoogleFitSyncResult.SUCCESS) {
            GoogleFitLinksFragment.getResultIntent(this.syncCallback.fragment).putExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", true);
            // -1 is Activity.RESULT_OK, which tells the caller that the readings changed.
            this.syncCallback.fragment.getActivity().setResult(-1, GoogleFitLinksFragment.getResultIntent(this.syncCallback.fragment));
            // Page tokens are saved only after a successful upload, so a failed upload keeps the
            // previously saved tokens.
            Iterator iter = this.pageTokens.keySet().iterator();

            while(iter.hasNext()) {
                int rowId = (Integer)iter.next();
                GoogleFitPageTokens.savePageToken(GoogleFitLinksFragment.getLinkedId(this.syncCallback.fragment), rowId, (String)this.pageTokens.get(rowId));
            }

            String success = this.syncCallback.fragment.getString(R.string.wp_google_fit_sync_now_message, new Object[]{MyChartManager.getApplicationName(this.syncCallback.fragment.getContext())});
            if (!this.syncCallback.finishActivity && this.syncCallback.anchorView != null) {
                // 0 is Snackbar.LENGTH_LONG, which matches the long Toast used as the fallback.
                Snackbar.make(this.syncCallback.anchorView, success, 0).show();
            } else {
                Toast.makeText(this.syncCallback.fragment.getContext(), success, Toast.LENGTH_LONG).show();
            }
        } else {
            int errorStringResource;
            switch (result) {
                case DISCONNECTED:
                    // A DISCONNECTED result also revokes Google access through the fragment before
                    // the message is shown.
                    GoogleFitLinksFragment.revokeGoogleAccess(this.syncCallback.fragment);
                    errorStringResource = R.string.wp_google_fit_disconnected_another_device;
                    break;
                case TIMEOUT:
                    errorStringResource = R.string.wp_google_fit_sync_fail_timeout;
                    break;
                default:
                    errorStringResource = R.string.wp_google_fit_sync_fail_server_error;
            }

            // A modal alert is used only when the screen stays open; a closing activity gets a
            // Toast instead.
            if (this.syncCallback.finishActivity) {
                Toast.makeText(this.syncCallback.fragment.getContext(), errorStringResource, Toast.LENGTH_LONG).show();
            } else {
                DialogHelper.showAlert(this.syncCallback.fragment.getContext(), errorStringResource);
            }
        }

        GoogleFitLinksFragment.setInitialSyncDone(this.syncCallback.fragment, false);
        if (this.syncCallback.finishActivity) {
            this.syncCallback.fragment.getActivity().finish();
        }
    }

    SyncResultCallback(SyncCallback syncCallback, Map pageTokens) {
        this.syncCallback = syncCallback;
        this.pageTokens = pageTokens;
    }
}
