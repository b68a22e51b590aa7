/*
 * A quick link button that runs the base refresh and then swaps in a layered icon. In that icon,
 * the layer with id qr_code_icon is tinted with the model's icon color, and the button gets a
 * fixed content description.
 */
package com.brivitra.patientengagement.homepage.header

import android.content.Context
import android.graphics.drawable.LayerDrawable
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkButton
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkModel

class CovidQuickLinkButton : QuickLinkButton {
    constructor(context: Context) : super(context)

    override fun refreshButton() {
        super.refreshButton()
        // Without a model, the button keeps whatever state the base refresh left.
        val model = quickLinkModel ?: return
        button.tone = ButtonTone.CUSTOM
        // The icon color override is cleared because the icon built below carries its own tint on
        // the QR code layer.
        button.iconColorOverride = null
        val icon = buildCovidIcon(model)
        button.icon = icon
        button.contentDescription = resources.getString(R.string.wp_home_onboarding_covid_quick_access_title)

    }

    private fun buildCovidIcon(model: QuickLinkModel):LayerDrawable {
        // The cast to LayerDrawable throws if the resource is not a layer list or cannot be
        // loaded. Only the qr_code_icon layer is tinted; the other layers keep their own colors.
        val result = ContextCompat.getDrawable(context, R.drawable.covid_quick_access_icon) as LayerDrawable

        UiUtil.tintDrawable(
            result.findDrawableByLayerId(R.id.qr_code_icon),
            model.getIconColor()
        )

        return result
    }
}
