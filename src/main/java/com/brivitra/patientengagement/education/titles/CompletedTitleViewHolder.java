/*
 * Shows one completed title in the titles list: its name, a date line, and a checkmark tinted with
 * the theme's positive button colour. The adapter creates this holder for COMPLETE_TITLE cells and
 * calls bind for each position, passing the title and the click listener.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

class CompletedTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleLabel;
    private TextView completedDateLabel;

    /**
     * View lookups happen once here, and bind reuses them for each recycled row; the theme is
     * dereferenced directly, so it must be non-null.
     */
    CompletedTitleViewHolder(View itemView, IPETheme theme) {
        super(itemView);

        ImageView checkmarkIcon = itemView.findViewById(R.id.checkmark);
        checkmarkIcon.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
        titleLabel = itemView.findViewById(R.id.title_label);
        completedDateLabel = itemView.findViewById(R.id.completed_date_label);
    }

    void bind(final EducationTitle title, final EducationTitlesRecyclerViewAdapter.TitleClickListener listener) {
        Context context = itemView.getContext();

        if (titleLabel != null) {
            titleLabel.setText(title.getDisplayName());
        }

        // Prefers the completion time; a title without one shows its assigned time under the
        // assigned-date string instead.
        if (completedDateLabel != null) {
            if (title.getCompletedAt() != null) {
                String dateString = DateUtil.formatDate(title.getCompletedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                completedDateLabel.setText(context.getString(R.string.wp_education_title_completed, dateString));
            } else {
                String dateString = DateUtil.formatDate(title.getAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                completedDateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, dateString));
            }
        }

        // The click handler captures this title, so each rebind with a listener replaces the
        // handler left by the row's previous title.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClick(title);
                }
            });
        }
    }
}
