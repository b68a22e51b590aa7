/*
 * Shows a hint text and an optional link button side by side in one group. When either one's
 * natural width exceeds half the group's width, the group stacks them vertically with the link at
 * the start. Each layout change of the hint reruns this width check and stores the result in
 * shouldCollapse. The view then collapses if its own flag or its sister view's flag is set, so two
 * linked views stack together. The link between views works in one direction per field, so both
 * views must set sisterView on each other for the effect to go both ways.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

class CollapsibleLabels : LinearLayout, View.OnLayoutChangeListener {
    lateinit var hintLabel: TextView
    private lateinit var linkLabel: CoreButton
    private lateinit var groupLayout: LinearLayout
    private lateinit var linkLayout: FrameLayout

    /**
     * When set, this view collapses whenever the sister's shouldCollapse is true, and it
     * re-evaluates the sister after its own check.
     */
    var sisterView: CollapsibleLabels? = null
    private var isCollapsed = false
    /**
     * Holds the result of the last width check. A sister view reads it, so it stays public.
     */
    var shouldCollapse = false

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun initView() {
        // Inflates the layout into this view. The listener makes any move or resize of the hint
        // rerun the stacking check.
        val view = LinearLayout.inflate(context, R.layout.wp_collapsible_labels, this)
        hintLabel = view.findViewById(R.id.wp_hint)
        linkLabel = view.findViewById(R.id.wp_link)
        groupLayout = view.findViewById(R.id.wp_group)
        linkLayout = view.findViewById(R.id.wp_link_group)
        hintLabel.addOnLayoutChangeListener(this)
    }

    fun setLabels(hint: String, link: String?, theme: IPETheme?, onLinkClicked: (() -> Unit)) {
        hintLabel.text = hint

        if (link != null) {
            linkLabel.text = link
            linkLayout.visibility = View.VISIBLE
            linkLabel.setOnClickListener{ onLinkClicked() }
        } else {
            // Clearing the text and using GONE means the hidden link takes no space and measures
            // as empty.
            linkLabel.text = ""
            linkLayout.visibility = View.GONE
        }

        // A null theme leaves any earlier override in place.
        if (theme != null) {
            linkLabel.themeOverride = theme
        }
    }

    private fun checkStackIfNeeded(): Boolean {
        val bounds = groupLayout.width

        // A measure spec of 0 is UNSPECIFIED, so measuredWidth is the label's natural,
        // unconstrained width.
        linkLabel.measure(0, 0)
        val linkWidth = linkLabel.measuredWidth
        // For example, a group 600px wide with a 320px link stacks because 320 > 300. A group
        // width of 0, before first layout, never stacks.
        if (bounds != 0 && linkWidth > bounds / 2) {
            return true
        }

        hintLabel.measure(0, 0)
        val hintWidth = hintLabel.measuredWidth
        return bounds != 0 && hintWidth > bounds / 2
    }

    private fun collapseViews() {
        // Change layout to vertical and align the link to the start
        groupLayout.orientation = VERTICAL
        val params = linkLabel.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.START
        linkLabel.layoutParams = params
        isCollapsed = true
    }

    private fun uncollapseViews() {
        groupLayout.orientation = HORIZONTAL
        val params = linkLabel.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.END
        linkLabel.layoutParams = params
        isCollapsed = false
    }

    private fun updateView() {
        // Collapses if either this view or its sister needs it, and expands only when neither
        // does.
        if (sisterView?.shouldCollapse == true) {
            collapseViews()
        } else if (!shouldCollapse) {
            uncollapseViews()
        } else {
            collapseViews()
        }
    }

    private fun changeCollapseState(shouldCollapse: Boolean) {
        this.shouldCollapse = shouldCollapse
        updateView()

        // Re-evaluates the sister so it can expand or collapse to match this view's new flag.
        sisterView?.updateView()
    }

    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Callbacks where the hint's bounds are unchanged are ignored, so a relayout that leaves
        // the hint where it was does not rerun the check.
        if (!(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom)) {
            changeCollapseState(checkStackIfNeeded())
        }
    }
}
