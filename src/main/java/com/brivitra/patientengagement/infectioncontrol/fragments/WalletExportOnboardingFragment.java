/*
 * Supplies the title, description and image for one onboarding page about exporting to a health
 * wallet by overriding the content hooks of OnboardingPageFragment. Instances are meant to come
 * from newInstance so that their arguments carry the patient context and swipe flags.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * Onboarding page that describes the wallet export feature.
 */
public class WalletExportOnboardingFragment extends OnboardingPageFragment {
    /**
     * Packs the patient context and whether the page may be swiped left or right into the fragment
     * arguments, which Android restores when it recreates the fragment.
     */
    public static WalletExportOnboardingFragment newInstance(PatientContext patientContext, boolean canSwipeLeft, boolean canSwipeRight) {
        WalletExportOnboardingFragment fragment = new WalletExportOnboardingFragment();

        Bundle arguments = OnboardingPageFragment.createArguments(patientContext, canSwipeLeft, canSwipeRight);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected String getPageDescription() {
        return getString(R.string.wp_infection_control_wallet_export_description);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Adds nothing to the inherited view creation, so the layout comes from the base class.
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    protected Drawable getPageImage() {
        return getResources().getDrawable(R.drawable.health_wallet);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wp_infection_control_wallet_export_title);
    }
}
