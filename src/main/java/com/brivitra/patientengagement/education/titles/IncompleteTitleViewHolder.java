/*
 * Shows one unfinished education title in a row built in code. The constructor pads the item view
 * and adds a name label and a date label to it, so the item view must be a ViewGroup. For each
 * position, bind fills the labels from an EducationTitle and sends a tap on the row to the
 * adapter's click listener.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * A title the patient has not finished: its name and when it was assigned.
 */
class IncompleteTitleViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleLabel;
    private final TextView assignedDateLabel;

    IncompleteTitleViewHolder(View itemView) {
        super(itemView);
        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px on the sides and 16
        // px on the top and bottom.
        int padding = (int) (16 * itemView.getResources().getDisplayMetrics().density);
        itemView.setPadding(padding, padding / 2, padding, padding / 2);
        titleLabel = new TextView(itemView.getContext());
        assignedDateLabel = new TextView(itemView.getContext());
        ((ViewGroup) itemView).addView(titleLabel);
        ((ViewGroup) itemView).addView(assignedDateLabel);
    }

    void bind(final EducationTitle title, final EducationTitlesRecyclerViewAdapter.TitleClickListener listener) {
        titleLabel.setText(title.getDisplayName());
        if (title.getAssignedAt() != null) {
            // Formats the assigned date in the long month, date and year style, then puts it into
            // the assigned-date string resource as its argument.
            String dateString = DateUtil.formatDate(title.getAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
            assignedDateLabel.setText(itemView.getContext().getString(R.string.wp_education_title_assigned_date_label, dateString));
        }
        // With a null listener, no click handler is set on the row.
        if (listener != null) {
            itemView.setOnClickListener(v -> listener.onTitleClick(title));
        }
    }
}
