package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Link button laid out for an action strip, whose orientation can be set to HORIZONTAL or VERTICAL.
 */
internal class ActionStripButton : LinkButton {
    /**
     * Delegates with no attributes and a default style of 0, so the action strip layout and theme
     * tint still apply.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr, R.layout.wp_core_action_strip_button) {
        // Also need to use the BrandedColor TINT_COLOR to tint the icon
        val theme = theme
        // Without a theme the icon tint falls back to black, so toneColor is always assigned.
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR) ?: Color.BLACK
    }

    override fun applyPressedStyle() {
        // The pressed background uses the branded background colour, or wp_Grey69 when no theme is
        // set.
        containingLinearLayout.setBackgroundColor(theme?.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR) ?: ContextCompat.getColor(context, R.color.wp_Grey69))
    }

    override fun clearPressedStyle() {
        // Transparent so the strip's own background shows through once the press ends.
        containingLinearLayout.setBackgroundColor(Color.TRANSPARENT)
    }

    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL

    override var putIconAfterText = false
}
