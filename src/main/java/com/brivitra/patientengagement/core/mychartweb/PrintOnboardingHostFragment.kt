/*
 * Hosts the print onboarding as a one-page flow. The factory stores the user context in the
 * arguments, and configureOnboardingView installs one PrintOnboardingFragment. A back press that
 * the base class does not handle ends the flow as not completed, and every hide or show is
 * reported to PrintUtil.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.os.Bundle

import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment
import com.brivitra.patientengagement.core.onboarding.OnboardingView
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.PrintUtil

class PrintOnboardingHostFragment : OnboardingHostFragment() {

    companion object {
        fun newInstance(userContext: UserContext): PrintOnboardingHostFragment {
            val fragment = PrintOnboardingHostFragment()
            val args = Bundle()
            args.putParcelable("ONBOARDING.KEY_USER_CONTEXT", userContext)
            fragment.arguments = args
            return fragment
        }
    }

    override fun configureOnboardingView(onboardingView: OnboardingView) {
        // The only page cannot go back and is marked as last.
        onboardingView.setAdapterFragmentList(listOf(PrintOnboardingFragment.newInstance(userContext, false, true)))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        PrintUtil.onOnboardingHiddenChanged()
    }

    /**
     * Always returns true, so the back press is consumed here either way; when the base class does
     * not handle it, the listener gets onOnboardingComplete(false).
     */
    override fun onBackPressed(): Boolean {
        if (!super.onBackPressed()) {
            onboardingListener.onOnboardingComplete(false)
        }
        return true
    }
}
