/*
 * Holds typed references to one data source item layout under a LinearLayout root: an error
 * indicator image, a logo image and a name text view. The inflate overloads create the root from
 * the layout resource and pass it to bind. bind looks up the three children by id in a fixed order
 * and throws, naming the first missing one, instead of returning a partly filled binding.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;

/**
 * View binding for wp_h2g_datasource_item.xml
 */
public final class WpH2gDatasourceItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView wpCommunityDatasourceErrorIndicator;

    @NonNull
    public final ImageView wpCommunityDatasourceLogo;

    @NonNull
    public final TextView wpCommunityDatasourceName;

    private WpH2gDatasourceItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView wpCommunityDatasourceErrorIndicator, @NonNull ImageView wpCommunityDatasourceLogo, @NonNull TextView wpCommunityDatasourceName) {
        this.rootView = rootView;
        this.wpCommunityDatasourceErrorIndicator = wpCommunityDatasourceErrorIndicator;
        this.wpCommunityDatasourceLogo = wpCommunityDatasourceLogo;
        this.wpCommunityDatasourceName = wpCommunityDatasourceName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WpH2gDatasourceItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WpH2gDatasourceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the item's own root, which bind needs.
        // Attaching happens through addView below, which requires a non-null parent when the flag
        // is true.
        View root = inflater.inflate(R.layout.wp_h2g_datasource_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WpH2gDatasourceItemBinding bind(@NonNull View rootView) {
        int id;
        // Each miss breaks out of this block with id set to that view's id. For example, a missing
        // logo leaves id at R.id.wp_community_datasource_logo, and the error indicator lookup has
        // already succeeded.
        missingId: {
            id = R.id.wp_community_datasource_error_indicator;
            ImageView wpCommunityDatasourceErrorIndicator = ViewBindings.findChildViewById(rootView, id);
            if (wpCommunityDatasourceErrorIndicator == null) {
                break missingId;
            }

            id = R.id.wp_community_datasource_logo;
            ImageView wpCommunityDatasourceLogo = ViewBindings.findChildViewById(rootView, id);
            if (wpCommunityDatasourceLogo == null) {
                break missingId;
            }

            id = R.id.wp_community_datasource_name;
            TextView wpCommunityDatasourceName = ViewBindings.findChildViewById(rootView, id);
            if (wpCommunityDatasourceName == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all three lookups succeed, so a wrong
            // root type surfaces as ClassCastException rather than as the missing-view message.
            return new WpH2gDatasourceItemBinding((LinearLayout) rootView, wpCommunityDatasourceErrorIndicator, wpCommunityDatasourceLogo, wpCommunityDatasourceName);
        }
        // getResourceName converts the numeric id to its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
