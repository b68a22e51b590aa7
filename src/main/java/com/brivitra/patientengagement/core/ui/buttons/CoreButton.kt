package com.brivitra.patientengagement.core.ui.buttons

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

/**
 * CoreButton is an interactive UI element that allows a user to trigger an event when it is clicked or tapped.
 */
class CoreButton : FrameLayout {

    /**
     * Enum for specifying CoreButton type
     * - [ButtonType.STANDARD]
     * - [ButtonType.FLOATING]
     * - [ButtonType.LINK]
     * - [ButtonType.SHORTCUT]
     * - [ButtonType.ACTION_STRIP]
     */
    enum class ButtonType {
        STANDARD,
        FLOATING,
        LINK,
        SHORTCUT,
        ACTION_STRIP
    }

    private lateinit var button: IButton
    var themeOverride: IPETheme? = null
        set(value) {
            // A null assignment is ignored, so once a theme override is set it cannot be cleared
            // this way.
            value?.let { theme ->
                field = theme
                applyTheme()
            }
        }

    var toneColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }

    var textColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }

    var iconColorOverride: Int? = null
        set(value) {
            field = value
            applyColorOverrides()
        }

    var cornerRadiusOverride: Float? = null
        set(value) {
            // A null assignment is ignored, so the previous radius stays in effect.
            value?.let {
                field = it
                applyCornerRadius()
            }
        }

    private var iconSizeSet = false
    private var textSizeSet = false
    private var clickListener: OnClickListener? = null

    @SuppressLint("ResourceType")
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The inner button must exist before any attribute is applied, because every setter below,
        // including type, writes through to it. This first instance is never added as a child;
        // rebuildButton at the end attaches the real view.
        button = StandardButton(context)
        attrs?.let {
            // textSize and text are appended after the CoreButton attributes, so the CoreButton_*
            // indices stay valid. The two extra indices are found with indexOf rather than
            // constants.
            val styleableAttrs = R.styleable.CoreButton.toMutableList()
            styleableAttrs.add(android.R.attr.textSize)
            styleableAttrs.add(android.R.attr.text)
            val styleArray = styleableAttrs.toIntArray()
            val typedArray = context.obtainStyledAttributes(it, styleArray)
            // -1 marks an attribute that is absent from the XML, and in that case the current
            // value is kept.
            val buttonTypeValue = typedArray.getInt(R.styleable.CoreButton_buttonType, -1)
            if (buttonTypeValue != -1) {
                // The type is applied first because changing it replaces the inner button. The
                // index must match the declaration order of ButtonType, and any other value
                // throws.
                type = ButtonType.values()[buttonTypeValue]
            }

            val buttonToneValue = typedArray.getInt(R.styleable.CoreButton_buttonTone, -1)
            if (buttonToneValue != -1) {
                tone = ButtonTone.values()[buttonToneValue]
            }

            val buttonPriorityValue = typedArray.getInt(R.styleable.CoreButton_buttonPriority, -1)
            if (buttonPriorityValue != -1) {
                priority = ButtonPriority.values()[buttonPriorityValue]
            }

            val text = typedArray.getString(styleArray.indexOf(android.R.attr.text))
            text?.let {
                this.text = it
            }

            val buttonOrientationValue = typedArray.getInt(R.styleable.CoreButton_buttonOrientation, -1)
            if (buttonOrientationValue != -1) {
                orientation = ButtonOrientation.values()[buttonOrientationValue]
            }

            putIconAfterText = typedArray.getBoolean(R.styleable.CoreButton_putIconAfterText, false)

            // android:src attributes can only be obtained directly from the AttributeSet
            val iconResource = it.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android",
                "src",
                0,
            )

            if (iconResource != 0) {
                setIcon(iconResource)
            }

            // Obtain color overrides if present
            val toneColorOverrideResourceId = typedArray.getResourceId(R.styleable.CoreButton_toneColorOverride, 0)
            val textColorOverrideResourceId = typedArray.getResourceId(R.styleable.CoreButton_textColorOverride, 0)
            val iconColorOverrideResourceId = typedArray.getResourceId(R.styleable.CoreButton_iconColorOverride, 0)
            if (toneColorOverrideResourceId != 0) {
                toneColorOverride = ContextCompat.getColor(context, toneColorOverrideResourceId)
            }

            if (textColorOverrideResourceId != 0) {
                textColorOverride = ContextCompat.getColor(context, textColorOverrideResourceId)
            }

            if (iconColorOverrideResourceId != 0) {
                iconColorOverride = ContextCompat.getColor(context, iconColorOverrideResourceId)
            }

            // Only positive sizes count as explicitly set. A missing or zero value leaves the
            // button type's default.
            val iconSizeValue = typedArray.getDimensionPixelSize(R.styleable.CoreButton_iconSize, 0)
            if (iconSizeValue > 0) {
                iconSizeSet = true
                this.iconSize = iconSizeValue
            }

            val textSizeValue = typedArray.getDimensionPixelSize(styleArray.indexOf(android.R.attr.textSize), 0)
            if (textSizeValue > 0) {
                textSizeSet = true
                this.textSize = textSizeValue.toFloat()
            }

            val controlTypeValue = typedArray.getInt(R.styleable.CoreButton_controlTypeOverride, -1)
            if (controlTypeValue != -1) {
                controlTypeOverride = ControlType.values()[controlTypeValue]
            }

            typedArray.recycle()
        }

        // Only the inner button, which carries the built content description, is exposed to
        // accessibility services.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        // Always rebuilds, even when type was left at STANDARD, since this call is what adds a
        // child view. If the type attribute was set, the button has already been rebuilt once by
        // then.
        rebuildButton()
    }

    /**
     * When the tone is set to [ButtonTone.CUSTOM], applies the specified [toneColorOverride],
     * [textColorOverride], and [iconColorOverride] if set.
     */
    private fun applyColorOverrides() {
        // Overrides are stored regardless but only reach the inner button while tone is CUSTOM.
        // Switching to CUSTOM later applies them through applyTone.
        if (tone == ButtonTone.CUSTOM) {
            toneColorOverride?.let { button.toneColor = it }
            textColorOverride?.let { button.textColor = it }
            iconColorOverride?.let { button.iconColor = it }
        }
    }

    /**
     * Handles logic to allow for applying [ButtonPriority] to each button type.
     * For [ButtonType.FLOATING] CoreButtons, if priority is set to [ButtonPriority.TERTIARY],
     * this method does nothing.
     */
    private fun applyPriority(priority: ButtonPriority) {
        // The request is dropped, and the button keeps whichever priority it already had.
        if (type == ButtonType.FLOATING && priority == ButtonPriority.TERTIARY) {
            Log.d(TAG, "ButtonType FLOATING does not support TERTIARY priority.")
            return
        }

        button.buttonPriority = priority
        applyColorOverrides()
    }

    /**
     * Updates the button's text to the specified text or empty if null.
     */
    private fun applyText(text: String?) {
        button.buttonText = text ?: ""
        updateContentDescription()
    }

    /**
     * Sets the [ButtonTone] to the specified tone. This method applies [toneColorOverride] if set.
     */
    private fun applyTone(tone: ButtonTone) {
        button.buttonTone = tone
        applyColorOverrides()
    }

    /**
     * This method removes all subviews from the CoreButton and replaces the internal [button] with
     * a new IButton object. Then, this method calls the [setAll] method to reapply the old button's settings
     * on the new button.
     */
    private fun rebuildButton() {
        // Remove all subviews
        removeAllViews()
        val oldButton = button
        when (type) {
            ButtonType.STANDARD -> {
                button = StandardButton(context)
            }
            ButtonType.FLOATING -> {
                button = StandardButton(context)
                elevation = context.resources.getDimension(R.dimen.wp_floating_button_elevation)
            }
            ButtonType.LINK -> {
                button = LinkButton(context)
            }
            ButtonType.SHORTCUT -> {
                button = ShortcutButton(context)
            }
            ButtonType.ACTION_STRIP -> {
                button = ActionStripButton(context)
            }
        }
        addView(button as View)
        // The new inner view has no listener yet, so the stored one is re-attached here.
        clickListener?.let { (button as View).setOnClickListener(it) }

        // The logStatementLock temporarily disables button logging while setAll is called.
        button.logStatementLock = true
        setAll(oldButton)
        button.logStatementLock = false
    }

    /**
     * Updates the CoreButton's content description depending on the control type override, button type, and text.
     * Sets the button's content description to the specified combination of these values.
     */
    private fun updateContentDescription() {
        // An explicit content description takes precedence over the text. The control-type suffix
        // is then appended, for example "Save" plus the button suffix string.
        var description = contentDescription?.toString() ?: text
        // An explicit controlTypeOverride wins. Otherwise LINK buttons get the link suffix and
        // every other type gets the button suffix.
        description += when (controlTypeOverride) {
            ControlType.BUTTON -> resources.getString(R.string.wp_core_button_content_description)
            ControlType.LINK -> resources.getString(R.string.wp_core_link_content_description)
            else -> {
                if (type == ButtonType.LINK) {
                    resources.getString(R.string.wp_core_link_content_description)
                } else {
                    resources.getString(R.string.wp_core_button_content_description)
                }
            }
        }
        (button as View).contentDescription = description
    }

    /**
     * Applies cornerRadiusOverride to the internal button if not null.
     */
    private fun applyCornerRadius() {
        cornerRadiusOverride?.let {
            button.cornerRadius = it
        }
    }

    /**
     * Updates the button theme.
     */
    private fun applyTheme() {
        themeOverride?.let {
            button.theme = it
        }
    }

    /**
     * If the button's icon view's drawable is an [Animatable], start it if it isn't already started.
     */
    private fun startIconAnimation() {
        val drawable = button.iconView.drawable
        if (drawable is Animatable && !drawable.isRunning) {
            drawable.start()
        }
    }

    /**
     * This methods calls all other set methods to ensure all variables of CoreButton are set to the previous button
     * when the button type is changed.
     */
    private fun setAll(button: IButton) {
        applyTheme()
        applyColorOverrides()
        applyCornerRadius()
        // Inside setAll the parameter shadows the field, so button.x reads the old button while
        // this.x and the property setters write to the newly built one.
        setButtonOrientation(button.buttonOrientation)
        this.text = button.buttonText
        // Goes through the icon setter, so the drawable is mutated again and the icon state is
        // forced to tinted.
        icon = button.iconView.drawable
        tone = button.buttonTone
        priority = button.buttonPriority
        putIconAfterText = button.putIconAfterText
        setLoading(button.isLoading)
        setDisabled(button.isDisabled)

        // Sizes are copied only when explicitly set. Otherwise the new button type keeps its own
        // default sizes.
        if (iconSizeSet) {
            this.iconSize = button.iconSize
        }

        if (textSizeSet) {
            this.textSize = button.buttonTextSize
        }
    }

    /**
     * Sets the button's orientation. If type is set to [ButtonType.FLOATING] and orientation is set to
     * [ButtonOrientation.VERTICAL], this method does nothing.
     */
    private fun setButtonOrientation(orientation: ButtonOrientation) {
        // The request is dropped, and the button keeps its current orientation.
        if (orientation == ButtonOrientation.VERTICAL && type == ButtonType.FLOATING) {
            Log.d(TAG, "ButtonType FLOATING does not support VERTICAL orientation.")
            return
        }

        button.buttonOrientation = orientation
    }

    /**
     * Loads the icon from [imageSource], processes it with [imageProcessor] if given, and tints it
     * according to the [colorToneIcon] parameter.
     *
     * @param 	imageSource The source from which the icon will load.
     * @param   colorToneIcon This decides whether the button's iconColor will be applied to the icon.
     * @param 	imageProcessor An optional image processor which can be used to process the downloaded image.
     */
    fun setIconImageSource(
        imageSource: IImageDataSource?,
        colorToneIcon: Boolean,
        imageProcessor: ImageLoaderImageView.IImageProcessor?
    ) {
        // The wrapper captures colorToneIcon and this button, so the tint applied is the button's
        // icon color at the time the image is processed.
        val iconImageProcessor = ImageLoaderImageView.IImageProcessor { imageDrawable ->
            processIconDrawable(imageProcessor, colorToneIcon, this, imageDrawable)
        }
        button.iconView.setImageSource(
            imageSource,
            null,
            null,
            null,
            iconImageProcessor,
            true,
        )
        // Local images update the icon state with the requested tint flag. Other sources only
        // force the icon view visible.
        if (imageSource is LocalImageDataSource) {
            button.updateIconState(colorToneIcon)
        } else {
            button.iconView.visibility = VISIBLE
        }

        startIconAnimation()
    }

    /**
    * Puts the button into the loading state and announces the given message for accessibility.
    *
    * @param   accessibilityMessage    The message to be announced.
    */
    fun showLoadingAnnouncement(accessibilityMessage: String) {
        setLoading(true)
        // Can only perform this announcement if accessibility is enabled.
        if (AccessibilityUtil.isAccessibilityEnabled(context)) {
            AccessibilityUtil.announce(context, accessibilityMessage)
        }
    }

    /**
     * Sets the content description and refreshes the internal button's content description,
     * which includes the associated control type.
     */
    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)
        updateContentDescription()
    }

    private fun setLoading(value: Boolean) {
        button.isLoading = value
    }

    /**
     * Tone, text, priority, orientation and the icon live only in the inner button. The setAll
     * call in rebuildButton is what preserves them across a type change.
     */
    var tone: ButtonTone
        get() {
            return button.buttonTone
        }
        set(value) {
            applyTone(value)
        }

    var icon: Drawable?
        get() {
            return button.iconView.drawable
        }
        set(value) {
            // mutate() gives this button its own drawable state, so tinting here does not change
            // other users of the same resource.
            button.iconView.setImage(value?.mutate())
            button.updateIconState(true)
            startIconAnimation()
        }

    fun setIcon(resource: Int) {
        button.iconView.setImage(ContextCompat.getDrawable(context, resource)?.mutate())
        button.updateIconState(true)
        startIconAnimation()
    }

    var text: String?
        get() {
            return button.buttonText
        }
        set(value) {
            applyText(value)
        }

    fun setText(resource: Int) {
        text = context.getString(resource)
    }

    var type: ButtonType = ButtonType.STANDARD
        set(value) {
            field = value
            rebuildButton()
        }

    var priority: ButtonPriority
        get() {
            return button.buttonPriority
        }
        set(value) {
            applyPriority(value)
        }

    var orientation: ButtonOrientation
        get() {
            return button.buttonOrientation
        }
        set(value) {
            setButtonOrientation(value)
        }

    fun setDisabled(value: Boolean) {
        button.isDisabled = value
    }

    var textSize: Float
        get() = button.buttonTextSize
        set(value) {
            textSizeSet = true
            button.buttonTextSize = value
        }

    var textAlpha: Float
        get() = button.buttonTextView.alpha
        set(value) {
            button.buttonTextView.alpha = value
        }

    var putIconAfterText: Boolean
        get() {
            return button.putIconAfterText
        }
        set(value) {
            button.putIconAfterText = value
        }

    var iconSize: Int
        get() = button.iconSize
        set(value) {
            iconSizeSet = true
            button.iconSize = value
        }

    var controlTypeOverride: ControlType? = null
        set(value) {
            field = value
            updateContentDescription()
    }

    fun isTextEllipsized(): Boolean {
        return button.textIsEllipsized
    }

    fun isTextMultiline(): Boolean {
        return button.textIsMultiline
    }

    /**
     * Sets the recycler view as the scroll view, which will cause the button to change height on collapse and expand.
     *
     * @param   view  The recycler view set as the scroll view for the button.
     */
    fun setRecyclerView(view: RecyclerView) {
        // Scroll-driven resizing applies only to a FLOATING button. Every other type just logs the
        // call.
        if (button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setRecyclerView(view)
        } else {
            Log.d(TAG, "setRecyclerView can only be set on ButtonType FLOATING")
        }
    }

    /**
     * Sets the scroll view, which will cause the button to change height on collapse and expand. This method is for
     * ScrollView.
     */
    fun setScrollView(view: ScrollView) {
        if (button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setScrollView(view)
        } else {
            Log.d(TAG, "setScrollView can only be set on ButtonType FLOATING")
        }
    }

    /**
     * Sets the scroll view, which will cause the button to change height on collapse and expand. This method is for
     * NestedScrollView.
     */
    fun setScrollView(view: NestedScrollView) {
        if (button is StandardButton && type == ButtonType.FLOATING) {
            (button as StandardButton).setScrollView(view)
        } else {
            Log.d(TAG, "setScrollView can only be set on ButtonType FLOATING")
        }
    }

    /**
     * Always returns false, so the CoreButton itself does not consume touch events.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches are not consumed here and fall back to the parent. The inner button handles its
        // own clicks.
        return false
    }

    /**
     * Sets the click listener on the internal button.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener is kept so rebuildButton can attach it to a replacement inner button.
        clickListener = listener
        (button as View).setOnClickListener(listener)
    }

    /**
     * Removes the loading state from the button.
     */
    fun stopLoading() {
        setLoading(false)
    }

    companion object {
        private const val TAG = "CoreButton"

        private fun processIconDrawable(
            imageProcessor: ImageLoaderImageView.IImageProcessor?,
            colorToneIcon: Boolean,
            coreButton: CoreButton,
            imageDrawable: BitmapDrawable,
        ): Drawable {
            // Without a processor the loaded bitmap is used unchanged.
            val processedDrawable: Drawable = imageProcessor?.processImage(imageDrawable) ?: imageDrawable
            // don't tint icons unless explicitly asked to
            if (colorToneIcon) {
                // Nothing is tinted when the inner button has no icon color.
                coreButton.button.iconColor?.let {
                    DrawableCompat.setTint(processedDrawable, it)
                }
            }

            return processedDrawable
        }
    }
}
