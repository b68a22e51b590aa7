/*
 * A link-styled button view that inflates a given layout into itself, looks up the text, icon and
 * inner layout views, and appends a hidden ProgressBar after them. Colors flow from the theme's
 * link color into toneColor, then into textColor and iconColor, and each of those setters repaints
 * through updateColors. Disabling paints everything with the disabled color and makes updateColors
 * return early, so later color changes wait until the button is re-enabled. Loading swaps the
 * inner layout for the progress bar. A touch listener shows a darker, underlined pressed look and
 * clicks only when the finger lifts inside the measured bounds.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * LinkButton is a simple text button styled as a link.
 *
 * To create, set the following attributes:
 * [buttonText]
 *
 * Available configurable attributes:
 * [isDisabled], [buttonTextView], [isLoading], [iconView], [containingLinearLayout],
 * [putIconAfterText], [buttonOrientation]
 */
@SuppressWarnings("TooManyFunctions", "LargeClass", "StringLiteralDuplication")
open class LinkButton constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, layoutResource: Int): LinearLayout(context, attrs, defStyleAttr), IButton {

    /**
     * Assigned in the first init block from the inflated layout, so reading these before that
     * block runs throws UninitializedPropertyAccessException.
     */
    override lateinit var buttonTextView: TextView
    override lateinit var iconView: ImageLoaderImageView
    lateinit var containingLinearLayout: LinearLayout // set after inflation in init{}

    /**
     * Setting this needs the views found in init, because the setter reconfigures the inner layout
     * straight away using padding and whether the icon has a drawable.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            field = value
            CoreButtonUtils.configureOrientation(containingLinearLayout, buttonOrientation, buttonTextView, iconView.drawable != null, putIconAfterText, padding)
        }
    override var buttonTone = ButtonTone.NEUTRAL
    override var iconColor: Int? = null
        set(value) {
            field = value
            updateColors()
        }
    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            CoreButtonUtils.arrangeIconAndText(iconView, containingLinearLayout, buttonOrientation, buttonTextView, putIconAfterText, padding)
        }
    /**
     * Passed to CoreButtonUtils.logDebugUnless by the setters for priority and corner radius,
     * which this button does not support.
     */
    override var logStatementLock: Boolean = false
    /**
     * Each of these two assignments runs updateColors, so setting the tone repaints twice and
     * replaces any separate text or icon color.
     */
    override var toneColor: Int = -1
        set(value) {
            field = value
            textColor = value
            iconColor = value
        }
    override var textColor: Int = -1
        set(value) {
            field = value
            updateColors()
        }
    /**
     * A null assignment is ignored and the previous theme is kept. A non-null theme resets
     * toneColor to its LINK_COLOR.
     */
    override var theme: IPETheme? = ContextProvider.getCurrentTheme()
        set(value) {
            if (value != null) {
                field = value
                toneColor = value.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)
            }
        }

    /**
     * Created as a property initializer so it exists before init calls updateColors, which tints
     * its indeterminate drawable.
     */
    private val progressBar = ProgressBar(context)
    private val padding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)

    /**
     * Uses the default link layout with no attributes and a style of 0.
     */
    constructor(context: Context) : this(context, null, 0, R.layout.wp_core_link_button)

    init {
        LayoutInflater.from(context).inflate(layoutResource, this, true)
        containingLinearLayout = findViewById(R.id.containing_linear_layout)
        buttonTextView = findViewById(R.id.button_text_view)
        iconView = findViewById(R.id.icon_view)
        // When ContextProvider gives no theme, the component API's theme is tried. Its setter
        // already sets toneColor, and the block below sets it again.
        if (theme == null) {
            ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)?.let {
                theme = it.theme
            }
        }
        CoreButtonUtils.hideLoadingIndicator(progressBar)
        // Added as a direct child of this LinearLayout after the inflated content, so loading can
        // hide the content and show only the spinner.
        this.addView(progressBar)
        iconView.visibility = View.GONE
        theme?.let {
            toneColor = it.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)
        } ?: run {
            // With no theme from either source, text and icon fall back to white.
            toneColor = Color.WHITE
        }
        setupTouchListener()
    }

    /****************************************
     * IButton Public Params and Overrides
     ****************************************/
    override var isLoading: Boolean = false
        set(value) {
            field = value
            updateLoadingState()
        }

    override var isDisabled: Boolean = false
        set(value) {
            field = value
            applyDisabledState()
        }

    override var buttonPriority: ButtonPriority
        get() = ButtonPriority.TERTIARY
        set(_) { CoreButtonUtils.logDebugUnless(logStatementLock, "ButtonType LINK does not support changing priority.") }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            // The getter returns pixels from textSize and the setter takes pixels, so a value read
            // back can be passed in again unchanged.
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    override val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    override var cornerRadius: Float
        get() = 0f
        set(_) { CoreButtonUtils.logDebugUnless(logStatementLock, "ButtonType LINK does not support setting corner radius.") }

    /**
     * The getter reads only the width. The setter writes both width and height, which keeps the
     * icon square.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    /**
     * Runs after the first init block and the properties declared between them, because Kotlin
     * runs initializers in order of appearance.
     */
    init {
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_link_button_image_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_link_button_text_size)
    }

    override fun updateIconState(keepIconVisible: Boolean) {
        // Without a drawable the icon is hidden and the text spacing is left as it is.
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
            return
        }
        iconView.visibility = View.VISIBLE
        if(keepIconVisible){
            updateColors()
        }
        CoreButtonUtils.applyTextSpacing(buttonOrientation, buttonTextView, putIconAfterText, padding)
    }

    /****************************************
     * Text Ellipsizing Overrides
     ****************************************/
    override val textIsEllipsized: Boolean
        get() {
            if (buttonTextView.layout == null) { return false }
            // Only the last line is checked. For a three-line label the ellipsis count of line
            // index 2 decides the result.
            return buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0
        }

    /****************************************
     * Private Helper Methods
     ****************************************/
    private fun updateColors() {
        // Returning here keeps the disabled color applied by applyDisabledState. The stored colors
        // are repainted when isDisabled turns false.
        if (isDisabled) {
            return
        }

        buttonTextView.setTextColor(textColor)
        val color = iconColor
        if ((iconView.drawable != null) && (color != null)) {
            DrawableCompat.setTint(iconView.drawable, color)
        }
        val progressDrawable = progressBar.indeterminateDrawable
        // The spinner takes the icon color when one is set and otherwise the text color.
        if (color != null) {
            progressDrawable.setTint(color)
        } else {
            progressDrawable.setTint(textColor)
        }
    }

    private fun applyDisabledState() {
        isEnabled = !isDisabled
        if (isDisabled) {
            val disabledColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            buttonTextView.setTextColor(disabledColor)
            if (iconView.drawable != null) {
                DrawableCompat.setTint(iconView.drawable, disabledColor)
            }
            progressBar.indeterminateDrawable.setTint(disabledColor)
        } else {
            updateColors()
        }
    }

    private fun updateLoadingState() {
        containingLinearLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
        // The view is clickable only when it is neither loading nor disabled.
        isEnabled = !isLoading && !isDisabled
        if (isLoading) {
            // The progress bar is sized against the inner layout through CoreButtonUtils before it
            // is shown.
            CoreButtonUtils.matchSizeTo(progressBar, containingLinearLayout)
            invalidate()
        }
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Applies the pressed style on touch down and performs the click when released within the bounds.
     */
    private fun setupTouchListener() {
        this.setOnTouchListener { view, event -> (handleTouch(view, event)) }
    }

    /**
     * The return value tells Android whether this listener consumed the event. Events outside the
     * bounds report false and fall through to the view's own handling.
     */
    private fun handleTouch(view: View?, event: MotionEvent?):Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isWithinBounds(view!!, event!!)) {
                    applyPressedStyle()
                    invalidate() // Force a redraw
                }
            } MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                clearPressedStyle()
                if (view != null) {
                    // A click fires only for ACTION_UP inside the bounds. A cancel, or a lift
                    // after the finger slides off, just clears the pressed look.
                    if (isWithinBounds(view, event!!) && event.action != MotionEvent.ACTION_CANCEL) {
                        view.performClick()
                    }
                }
                invalidate() // Force a redraw
            }
        }
        return isWithinBounds(view!!, event!!)
    }

    open fun applyPressedStyle() {
        // Blends 20% toward black. For white (0xFFFFFFFF) each channel becomes 255 × 0.8 = 204,
        // which gives 0xFFCCCCCC.
        val textPressedColor = ColorUtils.blendARGB(textColor, Color.BLACK, 0.2f)
        var pressedColor: Int
        val color = iconColor
        if (color == null) {
            // With no icon color set, the pressed icon tint is darkened white, which is
            // 0xFFCCCCCC.
            pressedColor = ColorUtils.blendARGB(Color.WHITE, Color.BLACK, 0.2f)
        } else {
            pressedColor = ColorUtils.blendARGB(color, Color.BLACK, 0.2f)
        }
        buttonTextView.setTextColor(textPressedColor)

        if (iconView.drawable != null) {
           DrawableCompat.setTint(iconView.drawable, pressedColor)
        }
        // The underline is added only while pressed and is masked back out in clearPressedStyle.
        buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    open fun clearPressedStyle() {
        buttonTextView.setTextColor(textColor)
        val color = iconColor
        if ((color != null) && (iconView.drawable != null)) {
            DrawableCompat.setTint(iconView.drawable, color)
        } else {
            if (iconView.drawable != null) {
                // Without an icon color the tint is removed entirely, so the drawable shows its
                // own colors again.
                DrawableCompat.setTintList(iconView.drawable, null)
            }
        }
        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }

    private fun isWithinBounds(view: View, event: MotionEvent): Boolean {
        // Coordinates are relative to the view and the edges count as inside. With a width of 200,
        // x = 200 is inside and x = 200.5 is outside.
        return !(event.x < 0 || event.y < 0 || event.x > view.measuredWidth || event.y > view.measuredHeight)
    }
}
