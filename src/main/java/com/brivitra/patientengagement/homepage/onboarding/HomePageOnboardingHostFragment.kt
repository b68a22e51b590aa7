/*
 * Hosts the home page onboarding as a single page, the COVID-19 quick access fragment, built for
 * the user context given to newInstance; that context travels in the fragment arguments so it is
 * still there when the fragment is recreated.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.os.Bundle
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment
import com.brivitra.patientengagement.core.onboarding.OnboardingView
import com.brivitra.patientengagement.core.session.UserContext

/**
 * The home page's onboarding: the COVID-19 quick access page. Removes itself when done.
 */
class HomePageOnboardingHostFragment : OnboardingHostFragment() {

    override fun configureOnboardingView(onboardingView: OnboardingView) {
        onboardingView.setAdapterFragmentList(listOf(CovidQuickAccessFragment.newInstance(userContext, false, true)))
    }

    companion object {
        @JvmStatic
        fun newInstance(userContext: UserContext?) = HomePageOnboardingHostFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_USER_CONTEXT, userContext) }
        }
    }
}
