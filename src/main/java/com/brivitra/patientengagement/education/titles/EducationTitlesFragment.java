/*
 * Shows the education titles for either a patient or an encounter and opens a title's book when it
 * is tapped. A factory method stores the chosen context and toolbar title in the arguments;
 * onCreate reads them back, and onCreateView builds the list, shows the loading view and calls
 * loadTitles. loadTitles fetches an activity-scoped EducationViewModel and observes the LiveData
 * for the selected context, with the encounter context winning when both are set. Each delivered
 * collection goes through showTitles, which feeds the adapter and switches between the loading,
 * empty and list views. The hosting activity must implement IComponentHost.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.book.EducationBookFragment;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitleCollection;

public class EducationTitlesFragment
        extends Fragment
        implements EducationTitlesRecyclerViewAdapter.TitleClickListener,
        Observer<EducationTitleCollection>,
        EducationViewModel.EducationDataListener {

    /**
     * Argument keys; a fragment built by one factory carries only one of the two context keys, so
     * the other context field stays null after onCreate.
     */
    private static final String KEY_PATIENT_CONTEXT = "EducationTitlesFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationTitlesFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationTitlesFragment.KEY_ACTIVITY_TITLE";

    private PatientContext patientContext;
    private EncounterContext encounterContext;
    private String activityTitle;
    private IComponentHost componentHost;

    private RecyclerView recyclerView;
    private EducationTitlesRecyclerViewAdapter adapter;
    private TextView emptyTextView;
    private View loadingView;

    /**
     * The framework needs this public no-argument constructor to re-create the fragment; state
     * arrives through the arguments Bundle instead.
     */
    public EducationTitlesFragment() { }

    public static EducationTitlesFragment newPatientInstance(PatientContext patContext, String actTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patContext);
        args.putString(KEY_ACTIVITY_TITLE, actTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public static EducationTitlesFragment newEncounterInstance(EncounterContext encContext, String actTitle) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encContext);
        args.putString(KEY_ACTIVITY_TITLE, actTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the contexts and title from the arguments, so they survive re-creation of the
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);
        // The theme is null when no organization is available, in which case the layout's own
        // background stays.
        IPETheme theme = getBrandingTheme();
        if (theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = v.findViewById(R.id.wp_education_titles_recyclerview);
        adapter = new EducationTitlesRecyclerViewAdapter(this, theme);
        recyclerView.setAdapter(adapter);
        // The list stays hidden behind the loading view until showTitles chooses between the list
        // and the empty message.
        recyclerView.setVisibility(View.GONE); // Hide the view until we have data to display
        recyclerView.setHasFixedSize(true);

        emptyTextView = v.findViewById(R.id.wp_education_titles_emptylist_textview);
        loadingView = v.findViewById(R.id.wp_education_titles_loading);
        loadingView.setVisibility(View.VISIBLE);

        // Loading starts only after the views and adapter exist, because showTitles can run
        // synchronously from here and needs them.
        loadTitles();

        return v;
    }

    /**
     * Attaching to an activity that is not an IComponentHost fails at once with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    /**
     * Clearing the host reference makes updateToolbarTitle and onWebServiceFailed take their
     * fallback paths while detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        componentHost = null;
    }

    /**
     * Reapplies the toolbar title each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateToolbarTitle();
    }

    /**
     * Opens the tapped title in a book fragment as a drill-down, passing whichever context this
     * list was built for, encounter first; with neither context, nothing opens.
     */
    @Override
    public void onTitleClick(EducationTitle title) {
        EducationBookFragment childFragment = null;
        if (encounterContext != null) {
            childFragment = EducationBookFragment.newEncounterInstance(title,
                    encounterContext, activityTitle);
        } else if (patientContext != null) {
            childFragment = EducationBookFragment.newPatientInstance(title,
                    patientContext, activityTitle);
        }

        if (childFragment != null) {
            componentHost.launchComponentFragment(childFragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * Null collections are ignored, so the loading view stays until real data arrives.
     */
    @Override
    public void onChanged(EducationTitleCollection titleCollection) {
        // This is called when a titleCollection is either loaded into the view model for the first time
        // or when the backing LiveData object has its data refreshed.
        if (titleCollection != null) {
            this.showTitles(titleCollection);
        }
    }

    private void loadTitles() {
        if (getActivity() != null) {
            // Scoping the view model to the activity shares it with other fragments of the same
            // activity and keeps it across this fragment's view re-creation.
            EducationViewModel viewModel = ViewModelProviders.of(getActivity()).get(EducationViewModel.class);
            viewModel.registerListener(this);

            LiveData<EducationTitleCollection> titleData = null;

            // The encounter context takes priority; if neither context was supplied, titleData
            // stays null and the loading view keeps showing.
            if(encounterContext!=null) {
                titleData = viewModel.getEncounterEducation(encounterContext);
            } else if(patientContext!=null) {
                titleData = viewModel.getPatientEducation(patientContext);
            }

            if(titleData!=null) {
                // Note: Listeners registered using "observe" only pay attention to
                // change events that happen while the fragment is in an active lifecycle state.
                titleData.observe(this, this);
                // Renders any value the view model already holds right away, rather than waiting
                // for the observer's delivery.
                if(titleData.getValue()!=null) {
                    this.showTitles(titleData.getValue());
                }
            }
        }
    }

    /**
     * The host gets the first chance to handle the failure; a generic toast appears only when
     * there is no host or it declines, and only while attached to an activity.
     */
    @Override
    public void onWebServiceFailed(WebServiceFailedException error) {
        if (componentHost == null || !componentHost.handleWebServiceFailure(error)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The encounter flag tells the adapter to split titles into in-progress and complete sections.
     */
    private void showTitles(EducationTitleCollection titleCollection) {
        if (adapter != null) {
            boolean isEncounter = encounterContext != null;

            adapter.setTitles(titleCollection.getTitles(), isEncounter);

        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (emptyTextView != null && recyclerView != null) {
            // A null or empty title list shows the empty message and hides the list.
            if (titleCollection.getTitles() == null || titleCollection.getTitles().size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyTextView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the theme from the current organization in the shared ContextProvider and returns null
     * when no organization is available.
     */
    private IPETheme getBrandingTheme() {
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if (orgContext != null && orgContext.getOrganization() != null) {
            return orgContext.getOrganization().getTheme();
        }

        return null;
    }

    /**
     * Uses the host's component title when attached to a host; otherwise it sets the activity
     * title directly.
     */
    private void updateToolbarTitle() {
        if (componentHost != null) {
            componentHost.setComponentTitle(activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(activityTitle);
        }
    }
}
