/*
 * Maps person color indexes to branded theme colors, and reads the current organization's theme
 * and first user from the shared ContextProvider singleton. getBrandedColorByIndex goes through
 * getCurrentTheme, so it needs an organization context with an organization already set.
 */
package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext

internal fun getBrandedColorByIndex(
    colorIndex: Int,
    context: Context?
): Int {
    // Indexes 1 through 7 select PERSON_COLOR_1 to PERSON_COLOR_7. Any other value, such as 0, a
    // negative number or 8, falls back to TINT_COLOR.
    return when (colorIndex) {
        1 -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1)
        2 -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2)
        3 -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3)
        4 -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4)
        5 -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5)
        6 -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6)
        7 -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)
        else -> getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
    }
}

// User context for the first user of the current organization, or null if there is none.
internal fun getCurrentUserContext(): UserContext? {
    val organization = ContextProvider.getInstance().organizationContext?.organization ?: return null
    val userInOrganization =
        ContextProvider.getInstance().organizationContext?.users?.firstOrNull() ?: return null
    return ContextProvider.getInstance().createUserContext(organization, userInOrganization)
}

internal fun getCurrentTheme(): IPETheme {
    // Throws NullPointerException if no organization context or organization is set, unlike
    // getCurrentUserContext, which returns null in that case.
    return ContextProvider.getInstance().organizationContext!!.organization!!.theme
}
