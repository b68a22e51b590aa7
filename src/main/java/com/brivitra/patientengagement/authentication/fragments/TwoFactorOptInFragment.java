package com.brivitra.patientengagement.authentication.fragments;

import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Two-factor opt-in / opt-out page; shows where the codes of the workflow are delivered.
 */
public class TwoFactorOptInFragment extends TwoFactorOnboardingFragment {
    public static TwoFactorOptInFragment newInstance(UserContext userContext, TwoFactorInformation twoFactorInformation, TwoFactorWorkflow workflow) {
        TwoFactorOptInFragment fragment = new TwoFactorOptInFragment();
        fragment.setArguments(TwoFactorOnboardingFragment.newInstance(userContext, workflow, twoFactorInformation).getArguments());
        return fragment;
    }
}
