/*
 * Vertical list row for one previous COVID-19 test, showing the test name, a status line and the
 * organization name. bindResult fills the first two and setOrg fills the third, so a complete row
 * needs both calls.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusStrings;

/**
 * A row of the previous test results list: test, status, date and organization.
 */
public class HxTestStatusRow extends LinearLayout {
    private final TextView titleText;
    private final TextView detailText;
    private final TextView orgText;

    public HxTestStatusRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        titleText = new TextView(context);
        detailText = new TextView(context);
        orgText = new TextView(context);
        addView(titleText);
        addView(detailText);
        addView(orgText);
    }

    public void bindResult(CovidTestResult result) {
        titleText.setText(result.getTestName());
        // getTestStatus never returns null, so the text always comes from one of
        // CovidStatusStrings' cases, at worst the unknown one.
        String status = CovidStatusStrings.getStatusText(getContext(), result.getTestStatus());
        // With a display date the line reads the status, " - ", then the date in medium
        // month-day-year form; without one it is the status alone. The date string is parsed
        // twice, once for each getDisplayDate call.
        detailText.setText(result.getDisplayDate() == null ? status
                : status + " - " + DateUtil.formatDate(result.getDisplayDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
    }

    public void setOrg(PEOrganizationInfo org) {
        // A null organization clears the text.
        orgText.setText(org == null ? null : org.getOrganizationName());
    }
}
