package com.brivitra.patientengagement.core.ui.buttons

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Property
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * A button that animates when collapsing or expanding.
 *
 * - Call [setRecyclerView] or one of the [setScrollView] overloads for the button to
 *   collapse and expand while scrolling.
 */
class StandardButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr), IButton {
    /** Amount of offset for the translation of the view during press events */
    private val pressOffset = 2.0f

    /**
     * Thickness of the outline/stroke around this button.
     */
    private val strokeWidth = UiUtil.getPxFromDp(context, 2.0f)

    /**
     * Thickness of the outline/stroke around this button while it is pressed.
     */
    private val pressedStrokeWidth = UiUtil.getPxFromDp(context, 3.0f)

    /**
     * Duration of the collapsing and expanding animations.
     */
    private val animationDuration = 300L

    /**
     * Delay before the collapsing and expanding animations take place.
     */
    private val animationDelay = 50L

    /**
     * The bounds of the button.
     */
    private val bounds = Rect()

    /**
     * Current radius of the outline.
     */
    private var outlineRadius = 0f

    /**
     * Progress of the current animation
     */
    private var animationProgress = 0f

    /**
     * Whether or not the button should be expanded.
     */
    private var expanded = true

    /**
     * Whether we are in a right to left locale or not
     */
    private val rightToLeft = context.resources.getBoolean(R.bool.wp_is_right_to_left)

    /** Loading progress bar */
    private val loadingIndicator: ProgressBar = ProgressBar(context)

    /** Half of the padding dimension */
    private val paddingHalf = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)

    /** Double of the padding dimension */
    private val paddingDouble = resources.getDimensionPixelSize(R.dimen.wp_general_padding_double)

    private val containingLayout: LinearLayout
    private val textView: TextView

    /**
     * Paint for the shadow.
     */
    private val fillPaint = Paint()

    /**
     * Paint for the outline.
     */
    private val strokePaint = Paint()

    /**
     * The base color to fill in the button.
     */
    private var fillColor: Int = Color.WHITE

    /**
     * Animator for the collapsing and expanding animations.
     */
    private var animator: ObjectAnimator? = null

    /**
     * Listener for scroll events.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    // region IButton properties
    /**
     * The orientation of the button.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        get() = field
        set(value) {
            field = value
            // Depends on whether an icon drawable is set, so it should be called again after the
            // icon changes.
            CoreButtonUtils.configureOrientation(containingLayout, buttonOrientation, buttonTextView, iconView.drawable != null, putIconAfterText, paddingHalf)
        }

    override val iconView: ImageLoaderImageView

    /**
     * Whether the icon should be placed after the text when using a horizontal orientation.
     * Defaults to `false`.
     */
    override var putIconAfterText = false
        set(value) {
            field = value
            CoreButtonUtils.arrangeIconAndText(iconView, containingLayout, buttonOrientation, buttonTextView, putIconAfterText, paddingHalf)
        }

    /**
     * Whether the button should be disabled or not.
     */
    override var isDisabled: Boolean = false
        get() = field
        set(value) {
            field = value
            applyDisabled()
        }

    /**
     * Whether the button should render as loading.
     */
    override var isLoading: Boolean = false
        get() = field
        set(value) {
            field = value
            applyLoading()
        }

    // endregion

    // region Styling properties
    /**
     * The [ButtonTone] of the view.
     * */
    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        get() = field
        set(value) {
            field = value
            applyTone()
        }

    /**
     * The [ButtonPriority] of the view.
     */
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        get() = field
        set(value) {
            field = value
            applyTone()
        }

    /**
     * Base color of the button, used for fills and outlines.
     */
    override var toneColor = Color.WHITE
        get() = field
        set(value) {
            field = value
            refreshColors()
        }

    /**
     * The color of the text on the button.
     */
    override var textColor = Color.WHITE
        get() = field
        set(value) {
            field = value
            refreshColors()
        }

    /**
     * The color of the icon within the button. This defaults to the text color if not set.
     */
    override var iconColor: Int? = null
        get() = field
        set(value) {
            field = value
            refreshColors()
        }

    /**
     * Corner radius of the stroke and fill.
     * This is used to tell where to place the corners when no animation is active
     */
    override var cornerRadius: Float = resources.getDimension(R.dimen.wp_general_button_corner_radius)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Theme for the button.
     */
    override var theme: IPETheme? = ContextProvider.getCurrentTheme()
        set(value) {
            field = value
            applyTone()
        }

    /**
     * Lock for log statements.
     */
    override var logStatementLock: Boolean = false
        get() = field
        set(value) {
            field = value
        }

    /**
     * The text view of the component
     */
    override val buttonTextView: TextView
        get() = textView

    /**
     * The text of the button.
     */
    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    /**
     * The text size of the button.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            // Value is in pixels, matching what the getter returns.
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    /**
     * The size of the icon in pixels.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    /**
     * Returns true if the button has text that is ellipsized
     */
    override val textIsEllipsized: Boolean
        get() = if (buttonTextView.layout == null) {
            // Before the first layout pass there is no text layout, so this reports false;
            // otherwise only the last line is checked for an ellipsis.
            false
        } else buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0

    /**
     * Returns true if the button's text is multiline
     */
    override val textIsMultiline: Boolean
        get() = if (buttonTextView.layout == null) {
            false
        } else {
            buttonTextView.layout.lineCount > 1
        }

    /**
     * Refresh the colors of the view.
     */
    private fun refreshColors() {
        // Update stroke and fill
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> {
                fillColor = toneColor
                // For PRIMARY, fillPaint holds the shadow color, the tone darkened 20% toward
                // black, drawn as a strip along the bottom edge.
                fillPaint.color = ColorUtils.blendARGB(toneColor, Color.BLACK, 0.2f)
            }
            ButtonPriority.SECONDARY -> {
                fillColor = Color.WHITE
                strokePaint.color = toneColor
            }
            ButtonPriority.TERTIARY -> {
                fillColor = Color.TRANSPARENT
                // TERTIARY draws no fill or outline until pressed.
                strokePaint.color = Color.TRANSPARENT
            }
        }

        // Update text color
        textView.setTextColor(textColor)

        // Update icon color
        if (iconView.drawable != null && iconColor != null) {
            val drawable = iconView.drawable
            DrawableCompat.setTint(drawable, iconColor!!)
        }

        // Update loading color
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)

        // Invalidate to trigger re-draw
        invalidate()
    }
    // endregion

    init {
        // Inflation must come first; the lookups below and every property setter depend on these
        // child views.
        inflate(context, R.layout.wp_core_standard_button, this)

        containingLayout = findViewById(R.id.containing_linear_layout)
        textView = findViewById(R.id.button_text_view)
        iconView = findViewById(R.id.icon_view)
        setPadding(paddingDouble, paddingDouble / 2, paddingDouble, paddingDouble / 2)
        // Assigning theme runs applyTone, so this fallback already applies its colors.
        if (theme == null) {
            // Fall back to a theme from the MyChartRef component, if available
            val myChartRefComponentAPI: IMyChartRefComponentAPI? =
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            myChartRefComponentAPI?.let {
                theme = it.getTheme()
            }
        }

        CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
        // Added after inflation, so the spinner is the last child and sits beside the content
        // layout.
        addView(loadingIndicator)

        // Default icon and text sizing
        iconView.visibility = View.GONE
        // Set after iconView is found because the setter writes into its layout params; both
        // values are in pixels.
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_standard_button_image_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_standard_button_text_size)

        applyTone()

        // Setup touch listener
        setupTouchListener()

        // Set an empty background
        background = GradientDrawable()

        // Setup the stroke paint
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth

        // Setup outline for clipping
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, outlineRadius)
            }
        }
        // Children and the fill are clipped to the animated rounded rect, which is what makes the
        // collapsed button look circular.
        clipToOutline = true

        // Force the button to be expanded by default
        expanded = true
        // No invalidate here because nothing has been measured yet; bounds stay empty until
        // onMeasure recomputes them.
        setAnimationProgress(1f, false)
    }

    /**
     * Applies the currently set theme and tone to update colors and styles.
     */
    private fun applyTone() {
        // Skipped while disabled so tone colors do not overwrite the disabled colors; re-enabling
        // restores them through refreshColors.
        if (isDisabled) return
        // Every tone but CUSTOM reads from the theme, so without a theme the current colors are
        // kept.
        if (theme == null && buttonTone != ButtonTone.CUSTOM) return
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                toneColor = theme!!.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)
                textColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme!!
                        .getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR)
                } else {
                    toneColor
                }
                // Each of these setters already triggers refreshColors, so a tone change redraws
                // several times.
                iconColor = textColor
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme!!.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR)
                textColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme!!
                        .getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR)
                } else {
                    toneColor
                }
                iconColor = textColor
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme!!.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)
                textColor = if (buttonPriority == ButtonPriority.PRIMARY) {
                    theme!!.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR)
                } else {
                    toneColor
                }
                iconColor = textColor
            }
            ButtonTone.CUSTOM -> {
                // CUSTOM leaves toneColor and textColor as the caller set them and only drops the
                // theme tint from the icon.
                iconColor = null
                if (iconView.drawable != null) {
                    iconView.drawable.setTintList(null)
                }
            }
        }

        // Refresh the view colors based on the above changes
        refreshColors()
    }

    /**
     * Animate the view between the given progress values.
     */
    private fun animateProgress(start: Float, end: Float) {
        // No need to animate if the values are the same
        if (start == end) {
            // Also avoids starting a zero-length animator that would cancel one already running.
            return
        }

        // Cancel the current animation if there is one
        val currentAnimator = animator
        if (currentAnimator != null && currentAnimator.isRunning) {
            animator?.cancel()
        }

        // Create the animator for the transition
        val newAnimator = ObjectAnimator.ofFloat(this, object : Property<StandardButton, Float>(Float::class.javaObjectType, "animation") {
            override fun get(button: StandardButton): Float = button.animationProgress
            override fun set(button: StandardButton, value: Float) {
                button.setAnimation(value)
            }
        }, start, end)
        newAnimator.duration = animationDuration
        newAnimator.interpolator = AccelerateDecelerateInterpolator()
        newAnimator.startDelay = animationDelay
        newAnimator.start()
        animator = newAnimator
    }

    /**
     * Expand the button, showing full text.
     */
    private fun expand() {
        if (expanded) {
            return
        }
        // The flag flips before the animation runs, so padding, shadow and press behavior switch
        // to the new state immediately.
        expanded = true
        // Starts from the current progress, so reversing midway continues from the present shape
        // instead of jumping.
        animateProgress(animationProgress, 1f)
    }

    /**
     * Called when a scroll event occurs.
     */
    private fun handleScroll(dX: Int, dY: Int) {
        // Reset to expanded if we get a message to reset the scroll
        if (dY == 0) {
            // A zero second argument means the view is at its top, which always resets to
            // expanded.
            expand()
        } else if (dX > 0 && dY > resources.getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold)) {
            // Collapses only on a positive first argument with the second beyond the threshold, so
            // small scrolls keep the button expanded.
            collapse()
        }
    }

    /**
     * Set the progress of the animation from 0 to 1.
     */
    private fun setAnimationProgress(value: Float, invalidate: Boolean) {
        animationProgress = value
        updateBounds()

        if (invalidate) {
            invalidate()
            // The outline provider reads bounds and outlineRadius, so it has to be refreshed
            // alongside the drawing.
            invalidateOutline()
        }
    }

    /**
     * Applies the visual and functional changes based on whether the button is disabled or enabled.
     */
    private fun applyDisabled() {
        isEnabled = !isDisabled
        // Disabled colors are set directly rather than through refreshColors, which would restore
        // the tone colors.
        if (isDisabled) {
            val disabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            val disabledPrimaryColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)

            fillColor = disabledPrimaryColor
            strokePaint.color = disabledPrimaryColor

            textView.setTextColor(disabledTextColor)

            // Update icon color
            if (iconView.drawable != null) {
                DrawableCompat.setTint(iconView.drawable, disabledTextColor)
            }

            // Update loading color
            loadingIndicator.indeterminateDrawable.setTint(disabledTextColor)
            invalidate()
        } else {
            refreshColors()
        }
    }

    /**
     * Applies the visual and functional changes based on whether the button is loading or not.
     */
    private fun applyLoading() {
        // Set visibilities of the loading indicator and containing layout
        containingLayout.visibility = if (isLoading) View.GONE else View.VISIBLE

        // Enable / disable the button
        isEnabled = !isLoading
        if (isLoading) {
            // The spinner takes the content's size before the content is hidden, so the button
            // keeps its dimensions while loading.
            CoreButtonUtils.matchSizeTo(loadingIndicator, containingLayout)
            invalidate()
        }
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Sets up the touch listener for pressed state handling during click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        setOnTouchListener { v, event ->
            val action = event?.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Check if the touch is within bounds
                    if (bounds.contains(event.x.toInt(), event.y.toInt())) {
                        when (buttonPriority) {
                            ButtonPriority.PRIMARY -> {
                                // Darken the fill color to indicate pressed state
                                fillColor = ColorUtils.blendARGB(toneColor, Color.BLACK, 0.2f)

                                // Shift the button down slightly if expanded based on the pressed offset amount
                                if (expanded) {
                                    // Only the expanded button shifts, which keeps a collapsed
                                    // circle in place under the finger.
                                    translationY += pressOffset
                                }
                            }
                            ButtonPriority.SECONDARY -> {
                                // White out the fill color to indicate pressed state
                                fillColor = ColorUtils.blendARGB(toneColor, Color.WHITE, 0.9f)

                                strokePaint.strokeWidth = pressedStrokeWidth
                            }
                            ButtonPriority.TERTIARY -> {
                                // Update text color and stroke color to be the base color and draw an underline
                                strokePaint.color = toneColor
                                // Underline is added with a bitwise or so other paint flags on the
                                // text view stay intact; the release path clears just this flag.
                                textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                                // White out the fill color to indicate pressed state
                                fillColor = ColorUtils.blendARGB(toneColor, Color.WHITE, 0.9f)
                            }
                        }
                        invalidate()
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    when (buttonPriority) {
                        ButtonPriority.PRIMARY -> {
                            // Shift back the button if expanded based on the pressed offset amount
                            if (expanded) {
                                translationY -= pressOffset
                            }

                            fillColor = toneColor
                        }
                        ButtonPriority.SECONDARY -> {
                            fillColor = Color.WHITE

                            strokePaint.strokeWidth = strokeWidth
                        }
                        ButtonPriority.TERTIARY -> {
                            // Reset paint back to the default values
                            strokePaint.color = Color.TRANSPARENT
                            textView.paintFlags = textView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()

                            fillColor = Color.TRANSPARENT
                        }
                    }

                    invalidate()

                    // Check if the click is within bounds
                    if (v != null && bounds.contains(event.x.toInt(), event.y.toInt()) && event.action != MotionEvent.ACTION_CANCEL) {
                        v.performClick()
                    }
                }
            }

            // Touches outside the drawn bounds are not consumed, so when collapsed they pass
            // through the transparent area to the views behind.
            bounds.contains(event.x.toInt(), event.y.toInt())
        }
    }

    /**
     * Collapse the button, showing only the image.
     */
    private fun collapse() {
        // Without an icon a collapsed button would show nothing, so it stays expanded.
        if (!expanded || iconView.drawable == null) {
            return
        }
        expanded = false
        animateProgress(animationProgress, 0f)
    }

    /**
     * Updates the current bounds of the button, based on the current animation progress.
     */
    private fun updateBounds() {
        // Find the interpolation from a circle with the same diameter as the height for an
        // expanded pill-shaped button. 0 means collapsed, 1 means expanded.
        val width = measuredWidth
        val height = measuredHeight
        // Interpolates from a circle as wide as it is tall to the full measured width. With width
        // 300, height 60 and progress 0.5: 60 + 0.5 * 240 = 180.
        val newWidth = (height + animationProgress * (width - height)).toInt()

        // Anchor to the right edge, or to the left edge for right to left layouts
        val left: Int
        val right: Int
        if (rightToLeft) {
            left = 0
            right = newWidth
        } else {
            // Continuing the example in a left to right layout, bounds run from 120 to 300, so the
            // pill shrinks toward the right edge.
            left = width - newWidth
            right = width
        }

        // Set the bounds, as well as the radius
        bounds.set(left, 0, right, height)
        // Below 0.95 the radius grows as the pill shrinks: at progress 0.5 and height 60 it is 0.5
        // * 30 = 15, and at 0 it is 30, a full circle.
        outlineRadius = if (animationProgress >= 0.95f) {
            // Hard-set to default radius if the button is fully expanded
            cornerRadius
        } else {
            // Height is the diameter for a circle-shaped button, and animation progress is necessary for
            // smooth transitions when the button is being collapsed or expanded.
            (1 - animationProgress) * (height / 2f)
        }
    }

    /**
     * Update the visibility of the icon based on whether there's an image set yet or not.
     */
    override fun updateIconState(refreshColors: Boolean) {
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE

            if (refreshColors) {
                refreshColors()
            }

            // Setup margins for horizontal orientation
            CoreButtonUtils.applyTextSpacing(buttonOrientation, buttonTextView, putIconAfterText, paddingHalf)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Local value, unrelated to the cornerRadius property: the shadow strip is 2dp tall.
        val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

        // Fill with the base color, which is white by default
        canvas.drawColor(fillColor)

        // The shadow appears only on an expanded, enabled primary button; disabled primary buttons
        // draw just the fill.
        if ((expanded) && (buttonPriority == ButtonPriority.PRIMARY) && !isDisabled) {
            // Draw the shadow on the bottom of the button
            canvas.drawRect(
                bounds.left.toFloat(),
                (bounds.top + bounds.height()) - cornerRadius,
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                fillPaint
            )
        } else if (buttonPriority == ButtonPriority.SECONDARY || buttonPriority == ButtonPriority.TERTIARY) {
            // Draw the outline for secondary and tertiary buttons
            canvas.drawRoundRect(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                outlineRadius,
                outlineRadius,
                strokePaint
            )
        }

        if (expanded) {
            // Adjust the button padding
            setPadding(paddingDouble, paddingDouble / 2, paddingDouble, paddingDouble / 2)

            // Show the text
            textView.visibility = View.VISIBLE
            if (isLoading) {
                // Adjust the view bounds
                loadingIndicator.left = bounds.left
                loadingIndicator.right = bounds.right
            }
        } else {
            // Adjust the button padding
            setPadding(paddingDouble / 2, paddingDouble / 2, paddingDouble / 2, paddingDouble / 2)

            // Once the shrinking bounds reach the icon, the text is hidden and the icon is
            // recentred in the remaining circle.
            if (bounds.left >= iconView.left || bounds.right <= iconView.right) {
                // Hide the text, since it's collapsed
                textView.visibility = View.INVISIBLE

                // Icon size
                val scaledSize = (iconSize.toDouble()).toInt()

                // Adjust the view bounds
                val centerX = ((bounds.right - bounds.left) / 2) + bounds.left
                // With bounds 120 to 180, centerX is 150, so the icon's left edge sits half an
                // icon and half a padding left of that.
                iconView.left = centerX - (scaledSize / 2) - (paddingDouble / 2)
                iconView.right = bounds.right

                // Adjust the view bounds
                loadingIndicator.left = bounds.left
                loadingIndicator.right = bounds.right
            }
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Bounds depend on the measured size, so they are recomputed after every measure pass.
        updateBounds()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false means any touch the listener leaves unconsumed (outside the bounds) is
        // not handled here either, so clicks only come from the listener's performClick.
        return false
    }

    /**
     * Sets a recycler view to actively listen for scroll events.
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        // Make sure the button listens to scroll updates
        if (!AccessibilityUtil.isAccessibilityEnabled(context) && recyclerView != null) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(view, dx, dy)
                    // The first argument is this scroll's vertical delta and the second the list's
                    // absolute offset, so the button expands back at the top of the list and
                    // collapses on a downward scroll once the list is past the threshold.
                    handleScroll(dy, view.computeVerticalScrollOffset())
                }
            })
        }
    }

    /**
     * Sets a scroll view to actively listen for scroll events.
     */
    fun setScrollView(scrollView: ScrollView?) {
        // Make sure the button listens to scroll updates
        if (!AccessibilityUtil.isAccessibilityEnabled(context) && scrollView != null) {
            if (scrollListener != null) {
                // One listener field is shared by both overloads; the previous one is removed from
                // the observer of the view passed in now.
                scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            }
            scrollListener = ViewTreeObserver.OnScrollChangedListener {
                // Both arguments are the current scrollY, so the button expands when scrolled back
                // to the top and collapses once scrollY exceeds the threshold.
                handleScroll(scrollView.scrollY, scrollView.scrollY)
            }
            scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }

    /**
     * Sets a nested scroll view to actively listen for scroll events.
     */
    fun setScrollView(scrollView: NestedScrollView?) {
        // Make sure the button listens to scroll updates
        if (!AccessibilityUtil.isAccessibilityEnabled(context) && scrollView != null) {
            if (scrollListener != null) {
                scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            }
            scrollListener = ViewTreeObserver.OnScrollChangedListener {
                handleScroll(scrollView.scrollY, scrollView.scrollY)
            }
            scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }

    /**
     * Set the [animationProgress]. This function is used by animations to update the value
     * between 0 and 1.
     */
    @SuppressLint("Unused")
    private fun setAnimation(value: Float) {
        setAnimationProgress(value, true)
    }
}
