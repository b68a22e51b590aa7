/*
 * Hosts a preview screen for the button widgets. After the binding is inflated, five bound buttons
 * are gathered into one list, and each switch listener applies its checked state to every button
 * in that list. A click on any listed button advances a shared tone and priority index pair and
 * sets both on all listed buttons. Four other buttons each switch their own label between a long
 * text and a short label. The binding exists only between onCreateView and onDestroyView, and
 * getBinding throws if it is called outside that window.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.databinding.WpCoreButtonSandboxBinding

/**
 * Sandbox fragment for previewing and interacting with buttons.
 */
internal class ButtonSandboxFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no view references
     * once its view is gone.
     */
    private var binding: WpCoreButtonSandboxBinding? = null
    /**
     * Indices into ButtonTone.values() and ButtonPriority.values(), advanced together by
     * cycleToneAndPriority.
     */
    private var toneIndex = 0
    private var priorityIndex = 0

    private fun getBinding(): WpCoreButtonSandboxBinding = binding!!

    /**
     * The buttons that the switches and the tone cycling act on. It is filled in onViewCreated.
     */
    private val buttons = ArrayList<CoreButton>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WpCoreButtonSandboxBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buttons.add(getBinding().standardButton)
        buttons.add(getBinding().shortcutButton)
        buttons.add(getBinding().linkButton)
        buttons.add(getBinding().floatingButton)
        buttons.add(getBinding().actionStripButton)
        for (button in buttons) {
            button.setOnClickListener { onButtonClicked(it) }
        }
        getBinding().iconSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            for (button in buttons) {
                button.putIconAfterText = isChecked
            }
        }
        getBinding().disabledSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            for (button in buttons) {
                button.setDisabled(isChecked)
            }
        }
        // Checking this switch starts the loading announcement on each button. Unchecking it calls
        // stopLoading on each button.
        getBinding().loadingSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            for (button in buttons) {
                if (isChecked) {
                    // Example usage of accessibility loading state.
                    button.showLoadingAnnouncement("Example developer set loading accessibility announcement")
                } else {
                    button.stopLoading()
                }
            }
        }
        getBinding().orientationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            for (button in buttons) {
                button.orientation = if (isChecked) ButtonOrientation.VERTICAL else ButtonOrientation.HORIZONTAL
            }
        }
        // Each label toggle compares its button's text with this string and swaps it for the
        // button's short label, or back again, to show the layout with long and short labels.
        val longText = "This is a long string that will force the button set to be vertical"
        getBinding().wrapButtonOne.setOnClickListener { toggleFirstButtonLabel(longText, it) }
        getBinding().wrapButtonTwo.setOnClickListener { toggleSecondButtonLabel(longText, it) }
        getBinding().matchButtonOne.setOnClickListener { toggleButtonOneLabel(longText, it) }
        getBinding().matchButtonTwo.setOnClickListener { toggleButtonTwoLabel(longText, it) }
        val floatingButton = getBinding().floatingButton
        val scrollView = getBinding().scrollView
        floatingButton.setScrollView(scrollView)

        if (context is IComponentHost) {
            (context as IComponentHost).setHostState(false)
            (context as IComponentHost).setHostState(true)
        }
    }

    private fun onButtonClicked(view: View) {
        cycleToneAndPriority()
    }

    /**
     * The tone index returns to 0 when it reaches values().size - 1, so it only takes values from
     * 0 to size - 2. Each time it returns to 0, the priority index advances, and the priority
     * index returns to 0 when it reaches the full size. Example with four tones and three
     * priorities: successive clicks give tones 1, 2, 0 with priority 1 on the third click, then 1,
     * 2, 0 with priority 2.
     */
    fun cycleToneAndPriority() {
        toneIndex++
        if (toneIndex == ButtonTone.values().size - 1) {
            toneIndex = 0
            priorityIndex++
            if (priorityIndex == ButtonPriority.values().size) {
                priorityIndex = 0
            }
        }

        // Both values are set on every listed button on each click, so all the buttons keep the
        // same style.
        for (button in buttons) {
            button.priority = ButtonPriority.values()[priorityIndex]
            button.tone = ButtonTone.values()[toneIndex]
        }
    }

    private fun toggleFirstButtonLabel(longText: String, view: View) {
        getBinding().wrapButtonOne.text = if (getBinding().wrapButtonOne.text == longText) "Button" else longText
    }

    private fun toggleSecondButtonLabel(longText: String, view: View) {
        getBinding().wrapButtonTwo.text = if (getBinding().wrapButtonTwo.text == longText) "Second Button" else longText
    }

    private fun toggleButtonOneLabel(longText: String, view: View) {
        getBinding().matchButtonOne.text = if (getBinding().matchButtonOne.text == longText) "Button One" else longText
    }

    private fun toggleButtonTwoLabel(longText: String, view: View) {
        getBinding().matchButtonTwo.text = if (getBinding().matchButtonTwo.text == longText) "Button Two" else longText
    }
}
