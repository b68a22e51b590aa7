package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import com.brivitra.patientengagement.core.R

/**
 * Link-styled shortcut button, with its icon stacked above the text.
 */
internal class ShortcutButton(context: Context) : LinkButton(context, null, 0, R.layout.wp_core_link_button) {
    init {
        buttonOrientation = ButtonOrientation.VERTICAL
    }
}
