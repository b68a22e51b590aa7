package com.brivitra.patientengagement.core.extensibility;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.IntentUtil;

/**
 * Opens an accepted external jump with a view intent from the given activity; a cancelled jump
 * does nothing.
 */
public class GenericExternalJumpDialogFragmentListener implements ExternalJumpDialogFragment.Listener {
    private FragmentActivity activity;

    public GenericExternalJumpDialogFragmentListener(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * No result
     * @param uri Uri that user canceled from opening
     */
    @Override
    public void onExternalJumpCancelled(Uri uri){}

    /**
     * Launches the jump request after selecting the open button.
     * @param action The action to perform
     * @param uri    The uri to jump to
     */
    @Override
    public void onExternalJumpAccepted(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs fileDownloadArgs){
        Intent launchIntent = IntentUtil.createViewIntent(uri);
        // With a null activity, the accepted jump is ignored and no error is raised.
        if (activity != null){
            activity.startActivity(launchIntent);
        }
    }
}
