/*
 * Holds typed references to the buttons, switches and containers of the button sandbox layout
 * under a RelativeLayout root. The inflate method builds that root from the layout resource and
 * passes it to bind. bind looks up fourteen child views one id at a time and casts the root itself
 * for the fifteenth reference. It either returns a binding with every field filled or throws
 * naming the first id it could not find. getRoot returns the root that bind received.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * View binding for wp_core_button_sandbox.xml
 */
public final class WpCoreButtonSandboxBinding implements ViewBinding {
    /**
     * Every public field is final and is non-null once bind returns, because bind throws rather
     * than passing a missing view to the constructor.
     */
    @NonNull
    public final CoreButton actionStripButton;

    @NonNull
    public final LinearLayout btnContainer;

    @NonNull
    public final SwitchCompat disabledSwitch;

    @NonNull
    public final CoreButton floatingButton;

    @NonNull
    public final SwitchCompat iconSwitch;

    @NonNull
    public final CoreButton linkButton;

    @NonNull
    public final SwitchCompat loadingSwitch;

    @NonNull
    public final CoreButton matchButtonOne;

    @NonNull
    public final CoreButton matchButtonTwo;

    @NonNull
    public final SwitchCompat orientationSwitch;

    /**
     * Refers to the same RelativeLayout as the private rootLayout field, since bind passes the
     * root view for both.
     */
    @NonNull
    public final RelativeLayout rootRelativeLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final CoreButton shortcutButton;

    @NonNull
    public final CoreButton standardButton;

    @NonNull
    public final CoreButton wrapButtonOne;

    @NonNull
    public final CoreButton wrapButtonTwo;

    /**
     * Responsible for data binding between CoreButtons in the sandbox page.
     *
     * @param rootView The view that the binding is grabbing items from.
     */
    private WpCoreButtonSandboxBinding(@NonNull RelativeLayout rootView, @NonNull CoreButton actionStripButton, @NonNull LinearLayout btnContainer, @NonNull SwitchCompat disabledSwitch, @NonNull CoreButton floatingButton, @NonNull SwitchCompat iconSwitch, @NonNull CoreButton linkButton, @NonNull SwitchCompat loadingSwitch, @NonNull CoreButton matchButtonOne, @NonNull CoreButton matchButtonTwo, @NonNull SwitchCompat orientationSwitch, @NonNull RelativeLayout rootRelativeLayout, @NonNull ScrollView scrollView, @NonNull CoreButton shortcutButton, @NonNull CoreButton standardButton, @NonNull CoreButton wrapButtonOne, @NonNull CoreButton wrapButtonTwo) {
        // Writes rootLayout, which is declared at the bottom of the class. getRoot returns it, so
        // it must be set here for the binding to expose its root.
        this.rootLayout = rootView;
        this.actionStripButton = actionStripButton;
        this.btnContainer = btnContainer;
        this.disabledSwitch = disabledSwitch;
        this.floatingButton = floatingButton;
        this.iconSwitch = iconSwitch;
        this.linkButton = linkButton;
        this.loadingSwitch = loadingSwitch;
        this.matchButtonOne = matchButtonOne;
        this.matchButtonTwo = matchButtonTwo;
        this.orientationSwitch = orientationSwitch;
        // Receives the root view itself rather than a looked-up child.
        this.rootRelativeLayout = rootRelativeLayout;
        this.scrollView = scrollView;
        this.shortcutButton = shortcutButton;
        this.standardButton = standardButton;
        this.wrapButtonOne = wrapButtonOne;
        this.wrapButtonTwo = wrapButtonTwo;
    }

    /**
     * Returns the root as a RelativeLayout, matching the cast in bind, so callers need no cast of
     * their own.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * This class offers only the three-argument overload, so callers without a parent pass null
     * and false explicitly.
     */
    @NonNull
    public static WpCoreButtonSandboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the result is the new RelativeLayout and not the
        // parent. Attaching is done by hand below, which needs a non-null parent when the flag is
        // true.
        View root = inflater.inflate(R.layout.wp_core_button_sandbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WpCoreButtonSandboxBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in a fixed order, and each one that finds nothing breaks out of this
        // block with id still holding that view's id. For example, if link_button is absent, the
        // first five lookups succeed, the sixth breaks, and the message names link_button.
        missingId: {
            id = R.id.action_strip_button;
            CoreButton actionStripButton = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (actionStripButton == null) {
                break missingId;
            }

            id = R.id.btn_container;
            LinearLayout btnContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (btnContainer == null) {
                break missingId;
            }

            id = R.id.disabled_switch;
            SwitchCompat disabledSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (disabledSwitch == null) {
                break missingId;
            }

            id = R.id.floating_button;
            CoreButton floatingButton = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (floatingButton == null) {
                break missingId;
            }

            id = R.id.icon_switch;
            SwitchCompat iconSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (iconSwitch == null) {
                break missingId;
            }

            id = R.id.link_button;
            CoreButton linkButton = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (linkButton == null) {
                break missingId;
            }

            id = R.id.loading_switch;
            SwitchCompat loadingSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (loadingSwitch == null) {
                break missingId;
            }

            id = R.id.match_button_one;
            CoreButton matchButtonOne = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (matchButtonOne == null) {
                break missingId;
            }

            id = R.id.match_button_two;
            CoreButton matchButtonTwo = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (matchButtonTwo == null) {
                break missingId;
            }

            id = R.id.orientation_switch;
            SwitchCompat orientationSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (orientationSwitch == null) {
                break missingId;
            }

            // Casts the root rather than searching for it. If the inflated root is not a
            // RelativeLayout, this throws ClassCastException, and only after the ten lookups above
            // have succeeded.
            RelativeLayout rootRelativeLayout = (RelativeLayout) rootView;

            id = R.id.scrollView;
            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.shortcut_button;
            CoreButton shortcutButton = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (shortcutButton == null) {
                break missingId;
            }

            id = R.id.standard_button;
            CoreButton standardButton = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (standardButton == null) {
                break missingId;
            }

            id = R.id.wrap_button_one;
            CoreButton wrapButtonOne = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (wrapButtonOne == null) {
                break missingId;
            }

            id = R.id.wrap_button_two;
            CoreButton wrapButtonTwo = (CoreButton) ViewBindings.findChildViewById(rootView, id);
            if (wrapButtonTwo == null) {
                break missingId;
            }

            // The root view appears twice: once as the binding's root and once as
            // rootRelativeLayout.
            return new WpCoreButtonSandboxBinding((RelativeLayout) rootView, actionStripButton,
                    btnContainer, disabledSwitch, floatingButton, iconSwitch, linkButton,
                    loadingSwitch, matchButtonOne, matchButtonTwo, orientationSwitch,
                    rootRelativeLayout, scrollView, shortcutButton, standardButton, wrapButtonOne,
                    wrapButtonTwo);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message is
        // readable. It runs only on the path where a lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // the root view of the layout
    @NonNull
    private final RelativeLayout rootLayout;
}
