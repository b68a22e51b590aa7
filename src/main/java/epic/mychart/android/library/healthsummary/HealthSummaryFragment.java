/*
 * Builds a frame with a fixed id and, on first creation only, adds a child web view fragment. That
 * child loads the "healthsummary" page for the session's current user and patient, with no query
 * parameters and no buttons.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;

/**
 * The Health Summary (health issues, allergies, immunizations) of the current patient, on its MyChart web page.
 */
public class HealthSummaryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The child transaction targets this id, so the frame needs it before the child is added.
        // A restored child fragment is put back into the frame by the same id, which is why it is
        // not added again when saved state exists.
        frame.setId(R.id.wp_component_frame);
        if (savedInstanceState == null) {
            MyChartWebArgs webArgs = new MyChartWebArgs(Session.getUserContext(), Session.getPatientContext(), "healthsummary", null);
            getChildFragmentManager().beginTransaction()
                    .add(frame.getId(), MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.NONE))
                    .commit();
        }
        return frame;
    }
}
