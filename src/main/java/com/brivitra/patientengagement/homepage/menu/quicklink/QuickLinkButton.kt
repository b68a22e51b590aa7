package com.brivitra.patientengagement.homepage.menu.quicklink

import android.content.Context
import android.widget.FrameLayout
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * A button of the home page header opening a quick link; shows its model's title.
 */
open class QuickLinkButton(context: Context) : FrameLayout(context) {
    val button: CoreButton = CoreButton(context)

    var quickLinkModel: QuickLinkModel? = null
        set(value) {
            field = value
            refreshButton()
        }

    init {
        addView(button)
    }

    open fun refreshButton() {
        button.text = quickLinkModel?.title
    }
}
