package epic.mychart.android.library.fragments;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that tells its host activity (a {@link FragmentCallbacks}) when it is dismissed.
 */
public class MyChartDialogFragment extends DialogFragment {

    /** Implemented by the activities hosting the dialog. */
    public interface FragmentCallbacks {
        void onDismiss(DialogInterface dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof FragmentCallbacks) {
            ((FragmentCallbacks) getActivity()).onDismiss(dialog);
        }
    }
}
