package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet for the patient's COVID-19 health card barcodes.
 */
public class CovidBarcodeBottomSheetFragment extends BottomSheetDialogFragment {
    private static final String KEY_STATUS = ".infectioncontrol.CovidBarcodeBottomSheetFragment.KEY_STATUS";
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidBarcodeBottomSheetFragment.KEY_PATIENT_CONTEXT";

    public static CovidBarcodeBottomSheetFragment newInstance(InfectionControlStatus status, PatientContext patientContext) {
        CovidBarcodeBottomSheetFragment fragment = new CovidBarcodeBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STATUS, status);
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        InfectionControlStatus status = (InfectionControlStatus) requireArguments().getSerializable(KEY_STATUS);
        TextView view = new TextView(inflater.getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(status == null ? null : status.getPatientDisplayName());
        return view;
    }
}
