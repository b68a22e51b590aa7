/*
 * Shows a yes/no prompt before the app opens an outside link or starts a file download, and
 * reports the answer to a listener. newInstance stores the action, URI and download arguments in
 * the fragment arguments. onCreateDialog reads them back to choose the message and build the
 * buttons, and both No and a dismissal end in onCancel.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;

/**
 * Asks the user before leaving the app for a link, or before downloading a file.
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    public enum Action {
        LAUNCH_APP,
        DOWNLOAD_FILE
    }

    public interface Listener {
        void onExternalJumpAccepted(Action action, Uri uri, FileDownloadArgs fileDownloadArgs);

        default void onExternalJumpCancelled(Uri uri) {
        }
    }

    private static final String KEY_ACTION = "ExternalJumpDialogFragment.KEY_ACTION";
    private static final String KEY_URI = "ExternalJumpDialogFragment.KEY_URI";
    private static final String KEY_DOWNLOAD_ARGS = "ExternalJumpDialogFragment.KEY_DOWNLOAD_ARGS";

    /**
     * Held only in memory, not in the arguments; a fragment rebuilt by the system starts with it
     * null and can only fall back to the target fragment.
     */
    private Listener listener;

    public static ExternalJumpDialogFragment newInstance(Action action, Uri uri, FileDownloadArgs fileDownloadArgs) {
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ACTION, action);
        args.putParcelable(KEY_URI, uri);
        args.putParcelable(KEY_DOWNLOAD_ARGS, fileDownloadArgs);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener getListener() {
        if (listener != null) {
            return listener;
        }
        Fragment target = getTargetFragment();
        return target instanceof Listener ? (Listener) target : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final Action action = (Action) args.getSerializable(KEY_ACTION);
        final Uri uri = args.getParcelable(KEY_URI);
        final FileDownloadArgs downloadArgs = args.getParcelable(KEY_DOWNLOAD_ARGS);
        return new AlertDialog.Builder(requireContext())
                .setMessage(action == Action.DOWNLOAD_FILE ? R.string.wp_webview_download_prompt : R.string.wp_external_jump_prompt)
                .setPositiveButton(R.string.wp_generic_yes, (dialog, which) -> {
                    // Resolved when Yes is tapped, not when the dialog is built, so a listener set
                    // after showing still gets the answer; with no listener the tap is ignored.
                    Listener l = getListener();
                    if (l != null) {
                        l.onExternalJumpAccepted(action, uri, downloadArgs);
                    }
                })
                .setNegativeButton(R.string.wp_generic_no, (dialog, which) -> onCancel(dialog))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reached from the No button as well as from a back press or outside tap, so every refusal
        // goes through this one path; the URI is read again from the arguments.
        super.onCancel(dialog);
        Listener l = getListener();
        if (l != null) {
            l.onExternalJumpCancelled(requireArguments().getParcelable(KEY_URI));
        }
    }
}
