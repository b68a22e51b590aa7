/*
 * Supplies the title, description, confirm text and image for a single onboarding page about
 * printing, each read from app resources through overrides of OnboardingPageFragment.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment
import com.brivitra.patientengagement.core.session.UserContext

class PrintOnboardingFragment : OnboardingPageFragment(){
    companion object {
        /**
         * The back and last-page flags travel in the arguments bundle built by createArguments, so
         * they survive fragment recreation.
         */
        fun newInstance(userContext: UserContext?, canGoBack: Boolean, isLast: Boolean) = PrintOnboardingFragment().apply {
            arguments = OnboardingPageFragment.createArguments(userContext, canGoBack, isLast)
        }
    }
    override fun getDescription(): String = getString(R.string.wp_print_onboarding_description, getString(R.string.wp_menu_print_option))
    override fun getConfirmText(): String = getString(R.string.wp_print_onboarding_confirm_text)
    /**
     * The !! turns a missing drawable into a NullPointerException rather than a null image.
     */
    override fun getImage(): Drawable = ResourcesCompat.getDrawable(resources, R.drawable.print_onboarding_image_android, null)!!
    override fun getTitle(): String = getString(R.string.wp_print_onboarding_title)
}
