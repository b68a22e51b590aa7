/*
 * Hosts a child web view fragment that loads the "medications" page for the session's user and
 * patient. It adds an "action" query parameter when createFragment was given one, and hands a
 * MedicationsWebViewFragmentManager to the child together with the web arguments.
 */
package epic.mychart.android.library.medications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import java.util.ArrayList;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;

/**
 * The current patient's medications, on the "medications" MyChart web page (optionally opened on an action such as "medrefill").
 */
public class MedicationsFragment extends Fragment {
    private static final String KEY_ACTION = "MedicationsFragment.KEY_ACTION";

    public static MedicationsFragment createFragment() {
        return createFragment(null);
    }

    /**
     * Package-private, so only code in this package passes an action; the public overload opens
     * the page without one.
     */
    static MedicationsFragment createFragment(String action) {
        MedicationsFragment fragment = new MedicationsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.wp_component_frame);
        // A restored child fragment is put back by the fragment manager, so it is only added on
        // first creation.
        if (savedInstanceState == null) {
            ArrayList<Parameter> parameters = new ArrayList<>();
            // Arguments are missing when the fragment was built with its constructor directly;
            // that case, like a null action, falls back to no parameter.
            String action = getArguments() == null ? null : getArguments().getString(KEY_ACTION);
            if (action != null) {
                // Example: action "medrefill" gives the single query parameter action=medrefill,
                // while null gives an empty list.
                parameters.add(new Parameter("action", action));
            }
            MyChartWebArgs webArgs = new MyChartWebArgs(Session.getUserContext(), Session.getPatientContext(), "medications", parameters);
            getChildFragmentManager().beginTransaction()
                    .add(frame.getId(), MyChartWebViewFragment.createWithDefaults(webArgs, new MedicationsWebViewFragmentManager(), null,
                            MyChartWebViewFragment.ButtonStyle.NONE))
                    .commit();
        }
        return frame;
    }
}
