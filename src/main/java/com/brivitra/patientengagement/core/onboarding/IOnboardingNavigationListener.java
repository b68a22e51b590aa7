package com.brivitra.patientengagement.core.onboarding;

/**
 * Receives the taps on an {@link OnboardingNavigationControlView}.
 */
public interface IOnboardingNavigationListener {
    void onNextClicked();

    void onNavigateBack();

    void onExportRequested();

    /** Called when the user leaves the page. */
    void onPageExit();
}
