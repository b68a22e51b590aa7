/*
 * Builds an onboarding page in code: a title, a description, a "turn on" button and an empty
 * container below them. The user context, workflow and two-factor information come from the
 * fragment arguments, the workflow as its enum name and the information as Gson JSON. Tapping the
 * button hides it and places a TwoFactorOptInFragment for that workflow into the container through
 * the child fragment manager. The container's id is kept across state saves so the child fragment
 * finds its container again after recreation.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.Gson;

/**
 * Two-factor onboarding page: tells what two-step verification is and offers opting in, which goes on with the
 * send-and-verify steps of a {@link TwoFactorOptInFragment}.
 */
public class TwoFactorOnboardingFragment extends Fragment {
    private static final String KEY_USER_CONTEXT = "TwoFactorOnboardingFragment.USER_CONTEXT";
    private static final String KEY_WORKFLOW = "TwoFactorOnboardingFragment.WORKFLOW";
    private static final String KEY_INFORMATION = "TwoFactorOnboardingFragment.INFORMATION";
    private static final String KEY_STEPS_ID = "TwoFactorOnboardingFragment.STEPS_ID";

    /**
     * Holds the container's id for the life of the fragment, so a view rebuilt without saved state
     * keeps the same id. It stays NO_ID only until the first onCreateView.
     */
    private int stepsId = View.NO_ID;

    public static TwoFactorOnboardingFragment newInstance(UserContext userContext, TwoFactorWorkflow workflow, TwoFactorInformation twoFactorInformation) {
        TwoFactorOnboardingFragment fragment = new TwoFactorOnboardingFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        // Stored as the enum name; onCreateView turns it back with valueOf.
        args.putString(KEY_WORKFLOW, workflow.name());
        // Sent as JSON text and decoded in onCreateView, so TwoFactorInformation needs no
        // Parcelable support.
        args.putString(KEY_INFORMATION, new Gson().toJson(twoFactorInformation));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TwoFactorWorkflow workflow = TwoFactorWorkflow.valueOf(requireArguments().getString(KEY_WORKFLOW));
        TwoFactorInformation information = new Gson().fromJson(requireArguments().getString(KEY_INFORMATION), TwoFactorInformation.class);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(requireContext());
        title.setText(R.string.wp_two_factor_title);
        root.addView(title);
        TextView description = new TextView(requireContext());
        description.setText(R.string.wp_two_factor_onboarding_description);
        root.addView(description);
        Button optIn = new Button(requireContext());
        optIn.setText(R.string.wp_two_factor_turn_on);
        root.addView(optIn);
        FrameLayout steps = new FrameLayout(requireContext());
        // A saved id wins over the field, so after recreation the child fragment manager restores
        // the opt-in fragment into a container with the id it was saved under.
        if (savedInstanceState != null) {
            stepsId = savedInstanceState.getInt(KEY_STEPS_ID, View.NO_ID);
        }
        // A new id is generated only when neither the saved state nor the field already has one.
        if (stepsId == View.NO_ID) {
            stepsId = View.generateViewId();
        }
        steps.setId(stepsId);
        root.addView(steps);
        optIn.setOnClickListener(v -> {
            optIn.setVisibility(View.GONE);
            UserContext userContext = requireArguments().getParcelable(KEY_USER_CONTEXT);
            // replace rather than add, so each tap leaves at most one opt-in fragment in the
            // container.
            getChildFragmentManager().beginTransaction()
                    .replace(steps.getId(), TwoFactorOptInFragment.newInstance(userContext, information, workflow))
                    .commit();
        });
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView to give the rebuilt container its earlier id.
        outState.putInt(KEY_STEPS_ID, stepsId);
    }
}
