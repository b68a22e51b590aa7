/*
 * Holds typed references to the six child views of the banner layout under a FrameLayout root:
 * three text views, a layout that contains the large-font text, and two image views. The inflate
 * overloads create the root from the layout resource and pass it to bind. bind looks up each child
 * by id in a fixed order and builds the binding only when all six are found. Otherwise it throws
 * an exception naming the first id it could not find.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;

/**
 * View binding for wp_h2g_banner.xml
 */
public final class WpH2gBannerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView wpBannerText;

    @NonNull
    public final TextView wpBannerTextLargeFont;

    @NonNull
    public final LinearLayout wpBannerTextLargeFontContainer;

    @NonNull
    public final TextView wpBannerTextTapForDetail;

    @NonNull
    public final ImageView wpDismissButton;

    @NonNull
    public final ImageView wpWarningImage;

    private WpH2gBannerBinding(@NonNull FrameLayout rootView, @NonNull TextView wpBannerText, @NonNull TextView wpBannerTextLargeFont, @NonNull LinearLayout wpBannerTextLargeFontContainer, @NonNull TextView wpBannerTextTapForDetail, @NonNull ImageView wpDismissButton, @NonNull ImageView wpWarningImage) {
        this.rootView = rootView;
        this.wpBannerText = wpBannerText;
        this.wpBannerTextLargeFont = wpBannerTextLargeFont;
        this.wpBannerTextLargeFontContainer = wpBannerTextLargeFontContainer;
        this.wpBannerTextTapForDetail = wpBannerTextTapForDetail;
        this.wpDismissButton = wpDismissButton;
        this.wpWarningImage = wpWarningImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WpH2gBannerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the root's layout attributes are not
        // resolved against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WpH2gBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the FrameLayout root rather than the parent.
        // The attach case is handled by the addView below and needs a non-null parent.
        View root = inflater.inflate(R.layout.wp_h2g_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WpH2gBannerBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block with id left at the missing view's id, skipping
        // construction.
        missingId: {
            id = R.id.wp_banner_text;
            TextView wpBannerText = ViewBindings.findChildViewById(rootView, id);
            if (wpBannerText == null) {
                break missingId;
            }

            id = R.id.wp_banner_text_large_font;
            TextView wpBannerTextLargeFont = ViewBindings.findChildViewById(rootView, id);
            if (wpBannerTextLargeFont == null) {
                break missingId;
            }

            id = R.id.wp_banner_text_large_font_container;
            LinearLayout wpBannerTextLargeFontContainer = ViewBindings.findChildViewById(rootView, id);
            if (wpBannerTextLargeFontContainer == null) {
                break missingId;
            }

            id = R.id.wp_banner_text_tap_for_detail;
            TextView wpBannerTextTapForDetail = ViewBindings.findChildViewById(rootView, id);
            if (wpBannerTextTapForDetail == null) {
                break missingId;
            }

            id = R.id.wp_dismiss_button;
            ImageView wpDismissButton = ViewBindings.findChildViewById(rootView, id);
            if (wpDismissButton == null) {
                break missingId;
            }

            id = R.id.wp_warning_image;
            ImageView wpWarningImage = ViewBindings.findChildViewById(rootView, id);
            if (wpWarningImage == null) {
                break missingId;
            }

            // Casts the root to FrameLayout. A root of another type throws ClassCastException
            // here, after all six lookups have succeeded.
            return new WpH2gBannerBinding((FrameLayout) rootView, wpBannerText, wpBannerTextLargeFont, wpBannerTextLargeFontContainer, wpBannerTextTapForDetail, wpDismissButton, wpWarningImage);
        }
        // For example, if wp_dismiss_button is absent, the first four lookups succeed, the fifth
        // breaks out with id set to R.id.wp_dismiss_button, and the message ends with that
        // resource's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
