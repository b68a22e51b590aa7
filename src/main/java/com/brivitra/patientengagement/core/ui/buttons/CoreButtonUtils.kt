package com.brivitra.patientengagement.core.ui.buttons

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * A collection of utility functions to customize specialized buttons
 */
class CoreButtonUtils {
    /**
     * Members live in the companion object, so they are called as CoreButtonUtils.name without
     * creating an instance.
     */
    companion object {

    /**
     * Helper function to handle button orientation and text/image positioning.
     *
     * @param iconView The icon to be arranged (according to [isTextFirst]).
     * @param containingLinearLayout The [LinearLayout] containing an icon and
     * text that will house the arranged items.
     * @param buttonOrientation The [ButtonOrientation] containing the [LinearLayout].
     * @param buttonTextView The [TextView] that contains the button's text.
     * @param isTextFirst Whether the button's text should be placed first in the [containingLinearLayout].
     * @param iconSpacing The spacing between the button's icon and text.
     */
    internal fun arrangeIconAndText(
        iconView: ImageLoaderImageView,
        containingLinearLayout: LinearLayout,
        buttonOrientation: ButtonOrientation,
        buttonTextView: TextView,
        isTextFirst: Boolean,
        iconSpacing: Int
    ) {
        // Arrange button's icon and text.
        containingLinearLayout.removeAllViews()
        // The icon and text must have no parent other than containingLinearLayout, because addView
        // throws IllegalStateException for a view that still has a parent.
        if (isTextFirst) {
            containingLinearLayout.addView(buttonTextView)
            containingLinearLayout.addView(iconView)
        } else {
            containingLinearLayout.addView(iconView)
            containingLinearLayout.addView(buttonTextView)
        }

        // Apply padding between icon and text.
        if (iconView.drawable != null) {
            // With no icon drawable the text keeps its existing padding. It is not cleared.
            applyTextSpacing(buttonOrientation, buttonTextView, isTextFirst, iconSpacing)
        }
    }

    /**
     * Helper function to add spacing between the button's icon and button's text.
     *
     * @param buttonOrientation The orientation of the button determining which side to apply the spacing.
     * @param buttonTextView The [TextView] that contains the button's text to be given spacing.
     * @param isTextFirst Whether the button's text is first in its containing [LinearLayout].
     * @param iconSpacing The spacing between the button's icon and text.
     */
    internal fun applyTextSpacing(
        buttonOrientation: ButtonOrientation,
        buttonTextView: TextView,
        isTextFirst: Boolean,
        iconSpacing: Int
    ) {
        if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
            if (isTextFirst) {
                // setPadding replaces all four sides, so any other padding on the text view is
                // lost. The horizontal spacing uses absolute left and right, not start and end.
                buttonTextView.setPadding(0, 0, iconSpacing, 0)
            } else {
                buttonTextView.setPadding(iconSpacing, 0, 0, 0)
            }
        } else {
            if (isTextFirst) {
                // In a vertical button the spacing goes above or below the text, on the side
                // facing the icon.
                buttonTextView.setPadding(0, 0, 0, iconSpacing)
            } else {
                buttonTextView.setPadding(0, iconSpacing, 0, 0)
            }
        }
    }

    /**
     * Helper function to apply the button's orientation, icon spacing and maximum
     * number of text lines.
     *
     * @param containingLinearLayout The [LinearLayout] containing an icon and
     * text that will be oriented.
     * @param buttonOrientation The [ButtonOrientation] containing the [LinearLayout].
     * @param buttonTextView The [TextView] that contains the button's text.
     * @param shouldHavePadding Whether the button's icon and text need padding to distinguish the separation.
     * @param isTextFirst Whether the button's text is first in its containing [LinearLayout].
     * @param iconSpacing The spacing between the button's icon and text.
     */
    internal fun configureOrientation(
        containingLinearLayout: LinearLayout,
        buttonOrientation: ButtonOrientation,
        buttonTextView: TextView,
        shouldHavePadding: Boolean,
        isTextFirst: Boolean,
        iconSpacing: Int
    ) {
        // Configure orientation.
        containingLinearLayout.orientation = if (buttonOrientation == ButtonOrientation.HORIZONTAL) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL

        // Configure padding.
        if (shouldHavePadding) {
            applyTextSpacing(buttonOrientation, buttonTextView, isTextFirst, iconSpacing)
        }

        // Configure maxlines.
        buttonTextView.maxLines = if (buttonOrientation == ButtonOrientation.HORIZONTAL) 2 else 3
    }

    fun hideLoadingIndicator(loadingIndicator: ProgressBar) {
        // Resetting to indeterminate means that showing the indicator again displays a spinner
        // rather than stale progress.
        loadingIndicator.isIndeterminate = true
        loadingIndicator.visibility = View.GONE
    }

    fun matchSizeTo(loadingIndicator: ProgressBar, replacingView: View) {
        // The width and height are 0 if replacingView has not been laid out yet. No layout is
        // requested here, so the new size applies on the next layout pass.
        loadingIndicator.layoutParams.width = replacingView.width
        loadingIndicator.layoutParams.height = replacingView.height
    }

    /**
     * Logs [message] at debug level unless [stopConditionMet] is true.
     */
    fun logDebugUnless(stopConditionMet: Boolean, message: String) {
        if (stopConditionMet) {
            return
        }
        Log.d("CoreButton", message)
    }
    }
}
