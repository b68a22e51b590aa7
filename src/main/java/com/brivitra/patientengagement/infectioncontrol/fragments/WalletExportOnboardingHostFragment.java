/*
 * Builds the two-page health wallet export onboarding flow from a patient context and an
 * InfectionControlStatus. newInstance stores both in the fragment arguments.
 * configureOnboardingView, run by the OnboardingHostFragment base class, reads them back and
 * decides which health card types the selection page offers. The listener from
 * getOnboardingListener reports the end of the flow to the hosting activity as an activity result.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The health wallet export: the page that describes it, then the choice of the records to export.
 * Ending it closes the screen it is shown in.
 */
public class WalletExportOnboardingHostFragment extends OnboardingHostFragment {
    private static final String KEY_COVID_STATUS = ".infectioncontrol.WalletExportOnboardingHostFragment.KEY_COVID_STATUS";

    /**
     * The patient context goes under the base class key KEY_USER_CONTEXT, where getUserContext
     * reads it back. The status is stored as a Serializable under this class's own key.
     */
    public static WalletExportOnboardingHostFragment newInstance(PatientContext patientContext, InfectionControlStatus status) {
        WalletExportOnboardingHostFragment fragment = new WalletExportOnboardingHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, patientContext);
        args.putSerializable(KEY_COVID_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void configureOnboardingView(OnboardingView onboardingView) {
        PatientContext patientContext = (PatientContext) getUserContext();
        // The status must have been supplied through newInstance, because it is dereferenced right
        // below without a null check.
        InfectionControlStatus status = (InfectionControlStatus) requireArguments().getSerializable(KEY_COVID_STATUS);
        // A type is added only when the status says that card is available, so the set holds zero,
        // one or both types. For example, a patient with only a vaccination card gets {VACCINE}.
        HashSet<InfectionControlUtilities.HealthCardType> healthCardTypes = new HashSet<>();
        if (status.vaccinationHealthCardAvailable()) {
            healthCardTypes.add(InfectionControlUtilities.HealthCardType.VACCINE);
        }
        if (status.testResultHealthCardAvailable()) {
            healthCardTypes.add(InfectionControlUtilities.HealthCardType.TEST_RESULT);
        }
        // Pages show in list order: the description page first, then the selection page. The
        // selection page gets the same organization info for both of its organization parameters,
        // along with the whole status.
        onboardingView.setAdapterFragmentList(Arrays.asList(
                WalletExportOnboardingFragment.newInstance(patientContext, false, false),
                CovidWalletSelectionFragment.newInstance(patientContext, true, true, healthCardTypes,
                        status.getOrganizationInfo(), status.getOrganizationInfo(), status)));
    }

    @Override
    public IOnboardingListener getOnboardingListener() {
        // A completedAction of true closes the host with RESULT_OK and false closes it with
        // RESULT_CANCELED. When the activity is not an IComponentHost, or is null, the instanceof
        // test fails and nothing is closed.
        return completedAction -> {
            if (getActivity() instanceof IComponentHost) {
                ((IComponentHost) getActivity()).closeComponent(completedAction ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            }
        };
    }
}
