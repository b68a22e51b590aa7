/*
 * Onboarding page for COVID quick access that takes its title, description and image from
 * resources. Companion factories create the fragment and pack the user context and navigation
 * flags into its arguments.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.graphics.drawable.Drawable
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.homepage.R

class CovidQuickAccessFragment : OnboardingPageFragment() {

    override fun getPageTitle(): String =
        resources.getString(R.string.wp_home_onboarding_covid_quick_access_title)

    override fun getPageDescription(): String =
        resources.getString(R.string.wp_home_onboarding_covid_quick_access_description)

    override fun getPageImage(): Drawable =
        resources.getDrawable(R.drawable.onboarding_covid_quick_access)

    companion object {
        @JvmStatic
        fun newInstance(userContext: UserContext?, canGoBack: Boolean, isLastPage: Boolean) =
            createInstance(userContext, canGoBack, isLastPage)

        fun createArguments(userContext: UserContext?, canGoBack: Boolean, isLastPage: Boolean) =
            createPageArguments(userContext, canGoBack, isLastPage)

        // Arguments come from createArguments, so newInstance and direct callers of
        // createArguments get the same arguments for the same inputs.
        private fun createInstance(userContext: UserContext?, canGoBack: Boolean, isLastPage: Boolean) =
            CovidQuickAccessFragment().apply {
                arguments = createArguments(userContext, canGoBack, isLastPage)
            }

    }
}
