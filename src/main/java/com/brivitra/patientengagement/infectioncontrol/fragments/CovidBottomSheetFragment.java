/*
 * Shows a bottom sheet with two rows that summarize a patient's COVID-19 status, the test row
 * above the screening row. The status, patient context and link flag come from the arguments set
 * by newInstance. Clicks in the rows go to whichever of the parent fragment or the activity
 * implements InfectionControlActions.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.interfaces.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.views.ScreeningStatusDetailRow;
import com.brivitra.patientengagement.infectioncontrol.views.TestStatusDetailRow;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with the details of a patient's COVID-19 status: testing and screening. Their links go to the screen
 * that shows the sheet when it takes the actions ({@link InfectionControlActions}); otherwise there are none to follow.
 */
public class CovidBottomSheetFragment extends BottomSheetDialogFragment {
    private static final String KEY_STATUS = ".infectioncontrol.CovidBottomSheetFragment.KEY_STATUS";
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidBottomSheetFragment.KEY_PATIENT_CONTEXT";
    /**
     * Read with getBoolean, which gives false when the key is missing, so links are shown by
     * default.
     */
    private static final String KEY_SUPPRESS_LINKS = ".infectioncontrol.CovidBottomSheetFragment.KEY_SUPPRESS_LINKS";

    /**
     * @param suppressLinks true to show only the statuses, without links to details or history
     */
    public static CovidBottomSheetFragment newInstance(InfectionControlStatus status, PatientContext patientContext, boolean suppressLinks) {
        CovidBottomSheetFragment fragment = new CovidBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STATUS, status);
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putBoolean(KEY_SUPPRESS_LINKS, suppressLinks);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        InfectionControlStatus status = (InfectionControlStatus) args.getSerializable(KEY_STATUS);
        PatientContext patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
        boolean suppressLinks = args.getBoolean(KEY_SUPPRESS_LINKS);
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // The parent fragment is checked first, so a parent that implements the actions wins over
        // the activity; when neither does, the rows get a null listener.
        InfectionControlActions listener = getParentFragment() instanceof InfectionControlActions ? (InfectionControlActions) getParentFragment()
                : getActivity() instanceof InfectionControlActions ? (InfectionControlActions) getActivity() : null;
        // Both rows need the organization's theme, so without a status, patient context or
        // organization the sheet comes back empty.
        if (status != null && patientContext != null && patientContext.getOrganization() != null) {
            TestStatusDetailRow testRow = new TestStatusDetailRow(inflater.getContext(), patientContext, listener, suppressLinks);
            testRow.bindSummary(status, patientContext.getOrganization().getTheme());
            content.addView(testRow);
            ScreeningStatusDetailRow screeningRow = new ScreeningStatusDetailRow(inflater.getContext(), patientContext, listener, suppressLinks);
            screeningRow.setStatus(status, patientContext.getOrganization().getTheme());
            content.addView(screeningRow);
        }
        return content;
    }
}
