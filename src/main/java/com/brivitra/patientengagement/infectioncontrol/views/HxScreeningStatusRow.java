/*
 * List row for one previous screening, showing only its answer date formatted with month, day,
 * year, hours and minutes.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.models.PreviousScreeningSubmission;

/**
 * A row of the previous screenings list: when the screening was answered.
 */
public class HxScreeningStatusRow extends LinearLayout {
    private final TextView dateText;

    public HxScreeningStatusRow(Context context) {
        super(context);
        // 8 dp converted to pixels, applied above and below only.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        dateText = new TextView(context);
        addView(dateText);
    }

    public void setSubmission(PreviousScreeningSubmission submission) {
        // The submission must not be null. With no answer date the row shows empty text rather
        // than keeping an earlier date.
        dateText.setText(submission.getAnswerDate() == null ? ""
                : DateUtil.formatDate(submission.getAnswerDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES));
    }
}
