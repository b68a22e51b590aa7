/*
 * Hosts the "personalize" MyChart web page as a child MyChartWebViewFragment inside a plain
 * FrameLayout. newInstance stores the UserContext in the arguments, and onCreateView reads it back
 * to build the web arguments, so the fragment must be made through newInstance.
 */
package epic.mychart.android.library.personalize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Personalize: the user's accounts (name, photo and colour) on the "personalize" MyChart web page.
 */
public class PersonalizeFragment extends Fragment {
    private static final String ARG_USER_CONTEXT = "epic.mychart.android.library.personalize.PersonalizeFragment#usercontext";

    public static PersonalizeFragment newInstance(UserContext userContext) {
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, the user context survives the fragment being recreated by
        // the system.
        args.putParcelable(ARG_USER_CONTEXT, userContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The child transaction needs a container id, so the layout gets a fixed one.
        layout.setId(android.R.id.widget_frame);
        // After recreation the child fragment manager restores the web fragment itself, and adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            UserContext userContext = requireArguments().getParcelable(ARG_USER_CONTEXT);
            MyChartWebArgs webArgs = new MyChartWebArgs(userContext, null, "personalize", null);
            getChildFragmentManager().beginTransaction()
                    .add(layout.getId(), MyChartWebViewFragment.createWithDefaults(webArgs, null, null, MyChartWebViewFragment.ButtonStyle.CLOSE))
                    .commit();
        }
        return layout;
    }
}
