package com.brivitra.patientengagement.education.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * Screen for one education title (book), opened from the titles list.
 */
public class EducationBookFragment extends Fragment {
    private static final String KEY_TITLE_ID = "EducationBookFragment.KEY_TITLE_ID";
    private static final String KEY_TITLE_NAME = "EducationBookFragment.KEY_TITLE_NAME";
    private static final String KEY_PATIENT_CONTEXT = "EducationBookFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationBookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationBookFragment.KEY_ACTIVITY_TITLE";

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
        TextView view = new TextView(inflater.getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(requireArguments().getString(KEY_TITLE_NAME));
        return view;
    }
}
