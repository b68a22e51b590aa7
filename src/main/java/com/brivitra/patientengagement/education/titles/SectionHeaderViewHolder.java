/*
 * Header row of the education titles list. The TextView is itself the item view, and the theme's
 * header text color is applied once, at construction. For each position, bind sets the text from a
 * string resource ID.
 */
package com.brivitra.patientengagement.education.titles;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Header above the in-progress or completed education titles.
 */
class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerLabel;

    SectionHeaderViewHolder(TextView itemView, IPETheme theme) {
        super(itemView);
        headerLabel = itemView;
        // With no theme, the label keeps its default text color.
        if (theme != null) {
            headerLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    void bind(int headerRes) {
        headerLabel.setText(headerRes);
    }
}
