/*
 * Shows one education title: a header with its name, then each section heading followed by the
 * names of its points, loaded from the server after the view is built. The factory methods store
 * the title and exactly one context in the arguments, and onCreateView reads them back, so the
 * screen can be rebuilt from its arguments alone. Results arrive on the main thread through the
 * web service listeners and are added to the layout created in onCreateView.
 */
package com.brivitra.patientengagement.education.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationChapterResponse;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.titles.EducationViewModel;

/**
 * Screen for one education title (book), opened from the titles list.
 */
public class EducationBookFragment extends Fragment {
    private static final String KEY_TITLE_ID = "EducationBookFragment.KEY_TITLE_ID";
    private static final String KEY_TITLE_NAME = "EducationBookFragment.KEY_TITLE_NAME";
    private static final String KEY_PATIENT_CONTEXT = "EducationBookFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationBookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationBookFragment.KEY_ACTIVITY_TITLE";

    /**
     * The title's id and name are copied into the arguments, so the EducationTitle object itself
     * is not needed later.
     */
    private static EducationBookFragment create(EducationTitle title, String activityTitle, Bundle args) {
        args.putString(KEY_TITLE_ID, title.getElementId());
        args.putString(KEY_TITLE_NAME, title.getDisplayName());
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        EducationBookFragment fragment = new EducationBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static EducationBookFragment newPatientInstance(EducationTitle title, PatientContext patientContext, String activityTitle) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        return create(title, activityTitle, args);
    }

    public static EducationBookFragment newEncounterInstance(EducationTitle title, EncounterContext encounterContext, String activityTitle) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        return create(title, activityTitle, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so for example a density of 2.0 gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(text(args.getString(KEY_TITLE_NAME), R.style.WP_Text_Callout_Header));
        EncounterContext encounterContext = args.getParcelable(KEY_ENCOUNTER_CONTEXT);
        // An encounter context is preferred and is used as the patient context; if it is missing,
        // the patient context is used.
        PatientContext patientContext = encounterContext != null ? encounterContext : args.getParcelable(KEY_PATIENT_CONTEXT);
        // With neither context only the title header is shown and no request is sent.
        if (patientContext != null) {
            loadChapter(patientContext, encounterContext, args.getString(KEY_TITLE_ID), content);
        }
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(content);
        return scrollView;
    }

    /** Loads the title's chapter and lists its sections, each with its points. */
    private void loadChapter(PatientContext patientContext, EncounterContext encounterContext, String titleId, LinearLayout content) {
        IWebService<EducationChapterResponse> request = EducationViewModel.createRequest(patientContext, "GetEducationTitle", EducationChapterResponse.class);
        request.addParameter("TitleId", titleId);
        // EncounterCSN is sent only when an encounter is present, which limits the chapter to that
        // encounter.
        if (encounterContext != null && encounterContext.getEncounter() != null) {
            request.addParameter("EncounterCSN", encounterContext.getEncounter().getIdentifier());
        }
        request.onComplete(response -> {
            // The callback can arrive after the fragment has left its activity, so it stops
            // without a context; an empty response adds nothing.
            if (getContext() == null || response == null || response.getChapter() == null) {
                return;
            }
            // Sections are appended after the header in server order, each followed by its points.
            for (EducationElement section : response.getChapter().getSections(getContext())) {
                content.addView(text(section.getDisplayName(), R.style.WP_Text_Callout_Header));
                for (EducationElement point : section.getChildElements()) {
                    content.addView(text(point.getDisplayName(), R.style.WP_Text_Body));
                }
            }
        }).onError(error -> {
            // On failure the partly built screen stays and a short generic server error is shown
            // if an activity is still attached.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }).run();
    }

    private TextView text(String value, int style) {
        // requireContext is safe here because callers run in onCreateView or after the callback
        // has checked getContext.
        TextView view = new TextView(requireContext());
        view.setTextAppearance(style);
        view.setText(value);
        return view;
    }
}
