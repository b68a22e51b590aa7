/*
 * Holds typed references to the data source fragment layout: a title text view and a LinearLayout
 * list root, both under a LinearLayout root. The inflate overloads build the root from the layout
 * resource and pass it to bind. bind throws, naming the first missing id, if either child is
 * absent.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;

/**
 * View binding for wp_h2g_datasource_fragment.xml
 */
public final class WpH2gDatasourceFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout wpCommunityDatasourceListroot;

    @NonNull
    public final TextView wpCommunityDatasourceTitle;

    private WpH2gDatasourceFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout wpCommunityDatasourceListroot, @NonNull TextView wpCommunityDatasourceTitle) {
        this.rootView = rootView;
        this.wpCommunityDatasourceListroot = wpCommunityDatasourceListroot;
        this.wpCommunityDatasourceTitle = wpCommunityDatasourceTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WpH2gDatasourceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WpH2gDatasourceFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the new root, not the parent, comes back for bind. A
        // true flag is handled by addView below and needs a non-null parent.
        View root = inflater.inflate(R.layout.wp_h2g_datasource_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WpH2gDatasourceFragmentBinding bind(@NonNull View rootView) {
        int id;
        // The list root is looked up before the title, so if both are missing the exception names
        // the list root.
        missingId: {
            id = R.id.wp_community_datasource_listroot;
            LinearLayout wpCommunityDatasourceListroot = ViewBindings.findChildViewById(rootView, id);
            if (wpCommunityDatasourceListroot == null) {
                break missingId;
            }

            id = R.id.wp_community_datasource_title;
            TextView wpCommunityDatasourceTitle = ViewBindings.findChildViewById(rootView, id);
            if (wpCommunityDatasourceTitle == null) {
                break missingId;
            }

            // The root is cast to LinearLayout here, and this throws ClassCastException if the
            // inflated root has another type.
            return new WpH2gDatasourceFragmentBinding((LinearLayout) rootView, wpCommunityDatasourceListroot, wpCommunityDatasourceTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
