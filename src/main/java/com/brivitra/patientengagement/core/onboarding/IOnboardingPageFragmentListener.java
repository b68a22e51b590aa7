package com.brivitra.patientengagement.core.onboarding;

/**
 * Lets an onboarding page move the onboarding on, back, or end it.
 */
public interface IOnboardingPageFragmentListener {
    void next();

    void previous();

    /**
     * @param completedAction true if the user completed the page's action (rather than just closing)
     */
    void finishOnboarding(boolean completedAction);
}
