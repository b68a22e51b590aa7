/*
 * Lays out at most two CoreButton children as a pair inside a LinearLayout, choosing a horizontal
 * or vertical arrangement between passes. Children are registered as they are added. Each measure
 * pass rewrites the buttons' layout params, widths, weights and gap padding to suit the current
 * orientation. Each draw pass then checks whether the orientation or the equal-width sizing still
 * fits; if not, it changes state and requests another layout instead of drawing the children.
 * Three flags carry decisions across these passes, and onLayout re-arms the flag that lets a
 * stacked set retry horizontal.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.R
import kotlin.math.abs

/**
 * View to group two [CoreButton]s together.
 *
 * This view automatically determines whether the buttons should be arranged
 * vertically (one on top of the other) or horizontally (left to right),
 * based on the buttons' content. Text that wraps or is ellipsized results
 * in a vertical arrangement; otherwise the buttons stay horizontal.
 *
 * Children that are not [CoreButton]s, and any buttons beyond the second,
 * are removed.
 */
class CoreButtonSet : LinearLayout {
    /**
     * Filled in add order by onViewAdded; the layout and draw logic acts only when both are set
     * and both are VISIBLE.
     */
    private var firstButton: CoreButton? = null
    private var secondButton: CoreButton? = null
    /**
     * True when the set may treat vertical as a fallback; dispatchDraw uses it to flip a vertical
     * set back to horizontal for one more try.
     */
    private var autoStacked: Boolean = false
    /**
     * Set when flipping back to horizontal and cleared only after a full draw, so the set cannot
     * flip back again before a pass has drawn.
     */
    private var stackRestorePending: Boolean = false
    /**
     * Marks that updateButtonLayout pinned the narrower button to the wider one's pixel width;
     * dispatchDraw then requests one more layout if the widths still differ.
     */
    private var equalWidthPending: Boolean = false

    /**
     * Setting that will force the buttons to always be arranged vertically.
     *
     * Defaults to false.
     */
    var forceVerticalOrientation: Boolean = false
        set(value) {
            field = value
            // This also runs from the constructor, before any child exists, where
            // updateButtonLayout takes its early return.
            updateButtonLayout()
        }

    /**
     * If true, makes the buttons the same width.
     *
     * Defaults to false.
     */
    var equalWidth: Boolean = false
        set(value) {
            field = value
            updateButtonLayout()
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            // The TypedArray must be recycled after reading both booleans, as done below.
            val a = context.obtainStyledAttributes(attrs, R.styleable.CoreButtonSet)
            forceVerticalOrientation = a.getBoolean(R.styleable.CoreButtonSet_forceVerticalOrientation, false)
            equalWidth = a.getBoolean(R.styleable.CoreButtonSet_equalWidth, false)
            a.recycle()
        }
    }

    /**
     * && binds tighter than ||, so a height mismatch counts only when both buttons have icons or
     * neither has. For example, two icons with heights 48 and 56 stack; one icon with the same
     * heights does not.
     */
    private fun shouldStackVertically(): Boolean {
        val btn1 = firstButton
        val btn2 = secondButton ?: return false
        if (btn1 == null) {
            return false
        }

        return btn1.isTextMultiline()
            || btn1.isTextEllipsized()
            || btn2.isTextMultiline()
            || btn2.isTextEllipsized()
            || listOf(btn1.icon, btn2.icon).filterNotNull().size != 1 && btn1.measuredHeight != btn2.measuredHeight
    }

    private fun updateButtonLayout() {
        val btn1 = firstButton
        val btn2 = secondButton
        // With a missing or hidden button, each remaining button is given full width.
        if (btn1 == null || btn2 == null || btn2.visibility != VISIBLE || btn1.visibility != VISIBLE) {
            // If we don't have both buttons yet, or we have hidden buttons, ensure both buttons are filling space.
            firstButton?.layoutParams?.width = LayoutParams.MATCH_PARENT
            firstButton?.layoutParams?.height = LayoutParams.WRAP_CONTENT
            secondButton?.layoutParams?.width = LayoutParams.MATCH_PARENT
            secondButton?.layoutParams?.height = LayoutParams.WRAP_CONTENT
            return
        }

        var width1 = LayoutParams.WRAP_CONTENT
        var width2 = LayoutParams.WRAP_CONTENT
        var weight = 0f
        if (equalWidth && orientation == HORIZONTAL) {
            // For a non-MATCH_PARENT set, widths come from measurement. For example, btn1 at 120
            // and btn2 at 90 differ by more than 1, so btn2 is fixed at 120 and btn1 wraps.
            if (layoutParams == null || layoutParams.width != LayoutParams.MATCH_PARENT) {
                if (abs(btn1.width - btn2.width) > 1 && btn1.width > 0 && btn2.width > 0) {
                    equalWidthPending = true
                    if (btn1.width > btn2.width) {
                        width1 = LayoutParams.WRAP_CONTENT
                        width2 = btn1.width
                    } else {
                        width1 = btn2.width
                        width2 = LayoutParams.WRAP_CONTENT
                    }
                } else if (btn1.layoutParams.width > 0 || btn2.layoutParams.width > 0) {
                    width1 = btn1.layoutParams.width
                    width2 = btn2.layoutParams.width
                }
            } else {
                // Zero width with weight 1 splits a full-width set evenly.
                width1 = 0
                width2 = 0
                weight = 1f
            }
        } else if (orientation == VERTICAL) {
            width1 = LayoutParams.MATCH_PARENT
            width2 = LayoutParams.MATCH_PARENT
        }

        val params1 = btn1.layoutParams as LinearLayout.LayoutParams
        params1.weight = weight
        params1.width = width1
        // In a row, both buttons fill the row height, so they match even when one wraps taller.
        params1.height = if (orientation == HORIZONTAL) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT

        val params2 = btn2.layoutParams as LinearLayout.LayoutParams
        params2.weight = weight
        params2.width = width2
        params2.height = if (orientation == HORIZONTAL) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT

        // The gap is applied as padding on the side of btn1 that faces btn2. That is below it in a
        // column, and its end side in a row, using the resource flag for right-to-left.
        val padding = resources.getDimension(R.dimen.wp_general_padding).toInt()
        if (orientation == VERTICAL) {
            btn1.setPadding(0, 0, 0, padding)
        } else {
            if (context.resources.getBoolean(R.bool.wp_is_right_to_left)) {
                btn1.setPadding(padding, 0, 0, 0)
            } else {
                btn1.setPadding(0, 0, padding, 0)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val btn1 = firstButton
        val btn2 = secondButton
        if (btn1 == null || btn2 == null || btn2.visibility != VISIBLE || btn1.visibility != VISIBLE) {
            // If we don't have both buttons yet, or we have hidden buttons, just draw and exit.
            super.dispatchDraw(canvas)
            return
        }

        if (forceVerticalOrientation) {
            if (orientation != VERTICAL) {
                // The children are skipped this frame; the requested layout reruns onMeasure, so
                // updateButtonLayout applies column params before the next draw.
                orientation = VERTICAL
                invalidate()
                requestLayout()
            } else {
                super.dispatchDraw(canvas)
            }
        } else {
            if (orientation == HORIZONTAL && shouldStackVertically()) {
                autoStacked = true
                orientation = VERTICAL
                invalidate()
                requestLayout()
            } else if (orientation == VERTICAL && !forceVerticalOrientation && autoStacked && !stackRestorePending) {
                autoStacked = false
                stackRestorePending = true
                orientation = HORIZONTAL
                invalidate()
                requestLayout()
            } else {
                // Drawing is deferred while equal-width sizing has not settled. A pending pin gets
                // one more layout; otherwise a gap above 1 px requests another pass.
                if (equalWidth) {
                    if (equalWidthPending) {
                        if (btn1.width != btn2.width) {
                            equalWidthPending = false
                            invalidate()
                            requestLayout()
                            return
                        }
                    } else {
                        if (btn1.width > 0 && btn2.width > 0) {
                            if (abs(btn1.width - btn2.width) > 1) {
                                invalidate()
                                requestLayout()
                                return
                            }
                        }
                    }
                }

                super.dispatchDraw(canvas)
                // A completed draw re-allows a later flip back to horizontal.
                stackRestorePending = false
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The flag is re-armed only on a layout that left the bounds unchanged.
        if (!changed && !autoStacked) {
            // Let the next draw try the horizontal arrangement again.
            autoStacked = true
        }
        super.onLayout(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Params must be rewritten before super measures, so the measure uses the current
        // orientation.
        updateButtonLayout()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child !is CoreButton) {
            // super has already attached the child, so rejected views are removed right after
            // being added.
            removeView(child)
        } else {
            if (firstButton == null) {
                firstButton = child
            } else if (secondButton == null) {
                secondButton = child
                // Layout params are set once the second button arrives, since they depend on both
                // buttons.
                updateButtonLayout()
            } else {
                removeView(child)
            }
        }
    }
}
