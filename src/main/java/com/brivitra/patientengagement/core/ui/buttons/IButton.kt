package com.brivitra.patientengagement.core.ui.buttons

import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * A button view that [CoreButton] wraps: [StandardButton], [LinkButton] and its subclasses.
 */
interface IButton {
    val buttonTextView: TextView
    val iconView: ImageLoaderImageView
    var buttonOrientation: ButtonOrientation
    var buttonTone: ButtonTone
    var buttonPriority: ButtonPriority
    var toneColor: Int
    var textColor: Int
    var iconColor: Int?
    var putIconAfterText: Boolean
    var logStatementLock: Boolean
    var theme: IPETheme?
    var isLoading: Boolean
    var isDisabled: Boolean
    var buttonText: String
    var buttonTextSize: Float
    var cornerRadius: Float
    var iconSize: Int
    val textIsMultiline: Boolean
    val textIsEllipsized: Boolean

    /** Shows or hides the icon depending on whether one is set; when [keepIconVisible], reapplies its color. */
    fun updateIconState(keepIconVisible: Boolean)
}
