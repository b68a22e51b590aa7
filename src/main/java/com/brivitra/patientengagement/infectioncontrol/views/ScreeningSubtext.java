/*
 * Builds the block of text under a screening status row. It shows the subtext, tints the headers
 * with the theme colour, optionally wires a "view screening" link to the first submission, and
 * lists the other earlier submissions as HxScreeningStatusRow rows. The views are inflated in the
 * constructor, and bind fills them in. bind appends rows to historyList without clearing it first.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.models.PreviousScreeningSubmission;

import java.util.ArrayList;
import java.util.List;

public class ScreeningSubtext extends LinearLayout {

    /**
     * Set only by the two-argument constructor. The XML constructors leave it null, so no link or
     * row clicks are wired.
     */
    private InfectionControlActions listener;
    private TextView headerText;
    private LinearLayout viewScreeningLink;
    private ImageView viewScreeningLinkIcon;
    private TextView viewScreeningLinkText;
    private TextView subtextText;
    private LinearLayout historyContainer;
    private TextView historyHeader;
    private LinearLayout historyList;
    private TextView historyDisclaimer;

    public ScreeningSubtext(Context context, InfectionControlActions listener) {
        super(context);
        this.listener = listener;
        initViews(context);
    }

    public ScreeningSubtext(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ScreeningSubtext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    /**
     * Opens element 0 of the full history, which is the same entry that bind leaves out of the row
     * list.
     */
    private void onLinkClicked(List<PreviousScreeningSubmission> history, View view) {
        listener.onScreeningSubmissionSelected(history.get(0));
    }

    private void onRowClicked(PreviousScreeningSubmission submission, View v) {
        listener.onScreeningSubmissionSelected(submission);
    }

    int getLayoutId() {
        return R.layout.covid_status_screening_subtext;
    }
    private void initViews(Context context) {
        // Because this layout is passed as the root, the inflated views are attached to it.
        View root = LinearLayout.inflate(context, getLayoutId(), this);
        headerText = root.findViewById(R.id.wp_covid_status_screenings_header);
        subtextText = root.findViewById(R.id.wp_covid_status_screening_subtext);
        viewScreeningLink = root.findViewById(R.id.wp_covid_status_view_screening_link);
        viewScreeningLinkText = root.findViewById(R.id.wp_covid_status_view_screening_link_text);
        viewScreeningLinkIcon = root.findViewById(R.id.wp_covid_status_view_screening_link_icon);
        historyContainer = root.findViewById(R.id.wp_covid_status_hx_screenings);
        historyHeader = root.findViewById(R.id.wp_covid_status_hx_screenings_header);
        historyList = root.findViewById(R.id.wp_covid_status_hx_screenings_list);
        historyDisclaimer = root.findViewById(R.id.wp_covid_status_hx_screenings_disclaimer);
    }

    /**
     * Only the five listed statuses produce a row, and any other status is skipped without a row.
     * Rows become clickable only when a listener is present.
     */
    private void addHistoryRows(List<PreviousScreeningSubmission> history) {
        if (history.isEmpty()) {
            return;
        }
        for (PreviousScreeningSubmission sub : history) {
            HxScreeningStatusRow row;
            switch (sub.getScreeningStatus()) {
                case ScreenedPositiveTest:
                case ScreenedHighRisk:
                case ScreenedMediumRisk:
                case ScreenedLowRisk:
                case ScreenedNoScore:
                    row = new HxScreeningStatusRow(getContext());
                    row.setSubmission(sub);
                    if (listener != null) {
                        row.setOnClickListener(v -> onRowClicked(sub, v));
                    }
                    historyList.addView(row);
                    break;
                default:
                    break;
            }
        }
    }

    public void bind(List<PreviousScreeningSubmission> history, String subtext,
                     boolean hasCurrentScreening, IPETheme theme, boolean hideViewLink) {
        if (hasCurrentScreening == false) {
            headerText.setVisibility(GONE);
        }
        // Both headers take the theme's tint colour, while the link text and icon use the link
        // colour.
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        headerText.setTextColor(tintColor);
        historyHeader.setTextColor(tintColor);
        subtextText.setText(subtext);
        // The link is hidden when the caller asks, when there is no current screening, or when
        // there is no listener to receive the click.
        if (hideViewLink || hasCurrentScreening == false || listener == null) {
            viewScreeningLink.setVisibility(GONE);
        } else {
            int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            viewScreeningLinkText.setTextColor(linkColor);
            viewScreeningLinkIcon.setColorFilter(linkColor);
            viewScreeningLink.setOnClickListener(v -> onLinkClicked(history, v));
        }
        // Working on a copy keeps the caller's list intact, so onLinkClicked still sees the
        // original first entry.
        List<PreviousScreeningSubmission> submissions = new ArrayList<>(history);
        if (hasCurrentScreening && !submissions.isEmpty()) {
            // Don't show the first submission in the hx list, because a "view screening" link is linking to that result
            submissions.remove(0);
        }
        if (!submissions.isEmpty()) {
            addHistoryRows(submissions);
        } else {
            historyContainer.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
        }
        // The count uses the full history, including the current entry. Five or more entries pick
        // the full notice, and four or fewer pick the only-recent notice.
        if (history.size() >= 5) {
            historyDisclaimer.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_full_notice));
        } else {
            historyDisclaimer.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_notice_only_recent));
        }
    }
}
