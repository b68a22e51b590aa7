/*
 * Receives the outcome of a Google Fit sync run for GoogleFitLinksFragment. If no readings come
 * back, it clears the fragment's sync flags, reports that there is no new data and may close the
 * activity. If readings load, it passes them to GoogleFitReadingsUploader and chains a
 * SyncResultCallback that carries the page tokens, so the tokens are saved only after the upload.
 * finishActivity chooses between updating the open screen and closing it.
 */
package epic.mychart.android.library.googlefit;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.utilities.DeviceStore;

import java.util.List;
import java.util.Map;

class SyncCallback implements GoogleFitSyncTask.SyncCallback {
    final GoogleFitLinksFragment fragment;
    final boolean finishActivity;
    final View anchorView;

    @Override
    public void onNoReadings() {
        GoogleFitLinksFragment.setSyncInProgress(this.fragment, false);
        GoogleFitLinksFragment.setInitialSyncDone(this.fragment, false);
        // The fragment's syncing views are updated only while the screen stays open.
        if (!this.finishActivity) {
            GoogleFitLinksFragment.hideSyncing(this.fragment);
            GoogleFitLinksFragment.showLastSyncTime(this.fragment);
        }

        // A Snackbar needs a view to attach to, so a Toast is used when the activity is closing or
        // no anchor was given. Here -1 is Snackbar.LENGTH_SHORT.
        if (!this.finishActivity && this.anchorView != null) {
            Snackbar.make(this.anchorView, R.string.wp_google_fit_sync_now_no_new_data_message, -1).show();
        } else {
            Toast.makeText(this.fragment.getContext(), R.string.wp_google_fit_sync_now_no_new_data_message, Toast.LENGTH_SHORT).show();
        }

        if (this.finishActivity) {
            this.fragment.getActivity().finish();
        }
    }

    SyncCallback(GoogleFitLinksFragment fragment, boolean finishActivity, View anchorView) {
        this.fragment = fragment;
        this.finishActivity = finishActivity;
        this.anchorView = anchorView;
    }

    @Override
    public void onReadingsLoaded(List<FlowsheetReading> readings, Map<Integer, String> pageTokens) {
        GoogleFitReadingsUploader.upload(MyChartManager.getUrlForWebServices(), DeviceStore.getAuthToken(), GoogleFitLinksFragment.getLinkedId(this.fragment), readings, GoogleFitLinksFragment.isWifiOnly(this.fragment), GoogleFitLinksFragment.getEnabledRowNames(this.fragment), true, new SyncResultCallback(this, pageTokens));
    }
}
