package epic.mychart.android.library.fragments;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Base fragment of the library: reports failed web service calls to the user.
 */
public abstract class MyChartFragment extends Fragment {

    /** Shows the server error; afterwards finishes the hosting activity when asked. */
    protected void onWebServiceTaskFailed(ServiceError error, boolean finishActivity) {
        if (getContext() == null) {
            return;
        }
        DialogHelper.showErrorDialog(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogHelper.DialogCallback() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishActivity && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
