/*
 * Opens the button sandbox through its deep link after a login, following the splash activity to
 * the activity it starts. It then clicks and toggles controls and reads each button's tone,
 * priority, enabled state, orientation and text. The five buttons are collected once and checked
 * together after each change, so each loop expects one control to act on all of them.
 */
package com.brivitra.patientengagement.core.ui.buttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;

/** The button sandbox feature, from its link: its core buttons (standard, shortcut, link, floating, action strip) react together. */
@RunWith(RobolectricTestRunner.class)
public class ButtonSandboxTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sandboxButtonsCycleToneAndFollowTheSwitches() throws Exception {
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // The splash activity does not show the sandbox itself; it starts the next activity.
        Activity splash = Portal.start(Portal.link(context, "epichttp://buttonsandbox")); // its link, tapped in another app
        // await polls until the splash has queued its next intent, and that intent is then started
        // for real.
        FragmentActivity activity = (FragmentActivity) Portal.start(Portal.await(() -> shadowOf(splash).getNextStartedActivity()));
        // Waits until the layout is inflated before any other button is looked up.
        View root = Portal.await(() -> activity.findViewById(R.id.standard_button));
        CoreButton standard = root.findViewById(R.id.standard_button);
        CoreButton[] buttons = {standard, activity.findViewById(R.id.shortcut_button), activity.findViewById(R.id.link_button),
                activity.findViewById(R.id.floating_button), activity.findViewById(R.id.action_strip_button)};

        ((ViewGroup) standard).getChildAt(0).performClick();
        // One click on the standard button's inner view moves every button from the first tone to
        // the second, values()[1].
        for (CoreButton button : buttons) {
            assertEquals(ButtonTone.values()[1], button.getTone());
        }
        assertEquals(ButtonPriority.PRIMARY, standard.getPriority());
        // Priority does not follow the tone change: the standard button stays primary and the link
        // button stays tertiary.
        assertEquals(ButtonPriority.TERTIARY, buttons[2].getPriority()); // a link keeps its own priority

        ((CompoundButton) activity.findViewById(R.id.disabled_switch)).setChecked(true);
        // The switch disables each button's inner clickable view, which is what is checked here.
        for (CoreButton button : buttons) {
            assertFalse(((ViewGroup) button).getChildAt(0).isEnabled());
        }

        ((CompoundButton) activity.findViewById(R.id.orientation_switch)).setChecked(true);
        assertEquals(ButtonOrientation.VERTICAL, standard.getOrientation());

        // Each click swaps this button's text between a long string and "Button", so two clicks
        // bring back the short label.
        CoreButton wrap = activity.findViewById(R.id.wrap_button_one);
        ((ViewGroup) wrap).getChildAt(0).performClick();
        assertTrue(wrap.getText().startsWith("This is a long string"));
        ((ViewGroup) wrap).getChildAt(0).performClick();
        assertEquals("Button", wrap.getText());
    }
}
