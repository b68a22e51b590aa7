package com.brivitra.patientengagement.authentication.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.Gson;

/**
 * Two-factor opt-in / opt-out page; shows where the codes of the workflow are delivered.
 */
public class TwoFactorOptInFragment extends Fragment {
    private static final String KEY_USER_CONTEXT = "TwoFactorOptInFragment.USER_CONTEXT";
    private static final String KEY_WORKFLOW = "TwoFactorOptInFragment.WORKFLOW";
    private static final String KEY_INFORMATION = "TwoFactorOptInFragment.INFORMATION";

    public static TwoFactorOptInFragment newInstance(UserContext userContext, TwoFactorInformation twoFactorInformation, TwoFactorWorkflow workflow) {
        TwoFactorOptInFragment fragment = new TwoFactorOptInFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        args.putString(KEY_WORKFLOW, workflow.name());
        args.putString(KEY_INFORMATION, new Gson().toJson(twoFactorInformation));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TwoFactorWorkflow workflow = TwoFactorWorkflow.valueOf(requireArguments().getString(KEY_WORKFLOW));
        TwoFactorInformation information = new Gson().fromJson(requireArguments().getString(KEY_INFORMATION), TwoFactorInformation.class);
        TextView textView = new TextView(requireContext());
        if (information != null) {
            textView.setText(information.getEmailAddressForDisplay(workflow) + "\n" + information.getPhoneNumberForDisplay(workflow));
        }
        return textView;
    }
}
