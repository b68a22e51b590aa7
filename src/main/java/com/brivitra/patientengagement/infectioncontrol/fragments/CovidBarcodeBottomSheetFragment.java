/*
 * Shows a bottom sheet with the patient's name followed by COVID-19 health card barcodes fetched
 * from the server. newInstance puts the status and patient context into the arguments.
 * onCreateView builds a vertical layout, requestBarcodes chooses which organizations to ask, and
 * onBarcodesLoaded appends an image and a label for each barcode. Every failure path adds an error
 * line to the same layout and leaves the sheet open.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidBarcodeResponse;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Bottom sheet for the patient's COVID-19 health card barcodes: asks the server for the barcodes of the status's
 * vaccination and test result records and shows each image with its label.
 */
public class CovidBarcodeBottomSheetFragment extends BottomSheetDialogFragment {
    private static final String KEY_STATUS = ".infectioncontrol.CovidBarcodeBottomSheetFragment.KEY_STATUS";
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidBarcodeBottomSheetFragment.KEY_PATIENT_CONTEXT";

    /**
     * Created in onCreateView and appended to later by the request callbacks, which only run after
     * the request started there.
     */
    private LinearLayout contentView;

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
        PatientContext patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
        contentView = new LinearLayout(inflater.getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated by the cast: on a screen with density 2.0 each side gets 32
        // px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        TextView view = new TextView(inflater.getContext());
        view.setText(status == null ? null : status.getPatientDisplayName());
        contentView.addView(view);
        // Without a status or patient context, only the name line is shown (empty when the status
        // is null) and no request is made.
        if (status != null && patientContext != null) {
            requestBarcodes(status, patientContext);
        }
        return contentView;
    }

    private void requestBarcodes(InfectionControlStatus status, PatientContext patientContext) {
        // Each card type is requested only when the status says it is available, and the test
        // result card uses the organization of the first supporting test result. For example, an
        // available vaccination card with an empty test list sends only the vaccination
        // organization, with false and null for the test result arguments.
        PEOrganizationInfo vaccineOrgInfo = status.vaccinationHealthCardAvailable() ? status.getVaccineStatusOrganizationInfo() : null;
        PEOrganizationInfo testResultOrgInfo = null;
        List<CovidTestResult> testResults = status.getSupportingTestResults();
        if (status.testResultHealthCardAvailable() && testResults != null && !testResults.isEmpty()) {
            testResultOrgInfo = testResults.get(0).getOrganization();
        }
        // Nothing is available to ask for, so the error line replaces the request.
        if (vaccineOrgInfo == null && testResultOrgInfo == null) {
            showError();
            return;
        }
        WebService<CovidBarcodeResponse> service = CovidBarcodeResponse.createBarcodeRequest(patientContext,
                vaccineOrgInfo != null && vaccineOrgInfo.isExternal(), vaccineOrgInfo == null ? null : vaccineOrgInfo.getOrganizationID(),
                testResultOrgInfo != null && testResultOrgInfo.isExternal(), testResultOrgInfo == null ? null : testResultOrgInfo.getOrganizationID());
        service.setCompleteListener((OnWebServiceCompleteListener<CovidBarcodeResponse>) this::onBarcodesLoaded);
        service.setErrorListener(exception -> showError());
        service.run();
    }

    private void onBarcodesLoaded(CovidBarcodeResponse response) {
        // The response can arrive after the fragment is detached; with no context there is nothing
        // to build views with.
        if (getContext() == null) {
            return;
        }
        // A null response or one with no barcodes counts as a load failure.
        if (response == null || response.getBarcodes().isEmpty()) {
            showError();
            return;
        }
        Context context = getContext();
        for (CovidBarcodeResponse.CovidBarcode barcode : response.getBarcodes()) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(barcode.getBitmap());
            // The label is also the image's content description, so screen readers announce each
            // barcode by its label.
            image.setContentDescription(barcode.getLabel());
            contentView.addView(image);
            TextView label = new TextView(context);
            label.setText(barcode.getLabel());
            contentView.addView(label);
        }
    }

    /**
     * Checked for the same reason as in onBarcodesLoaded: the error listener can fire after the
     * sheet has gone.
     */
    private void showError() {
        if (getContext() == null) {
            return;
        }
        TextView errorText = new TextView(getContext());
        errorText.setText(R.string.wp_infection_control_prelogin_covid_general_loading_error);
        contentView.addView(errorText);
    }
}
