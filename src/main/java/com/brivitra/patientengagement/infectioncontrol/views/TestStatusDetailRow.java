/*
 * Fills a test status row from an infection-control summary. bindSummary takes the first
 * supporting result as the most recent and chooses an organization. bindStatus turns the testing
 * status into a status line and subtext, and showSubtext attaches a TestResultSubtext below it
 * unless that view would be empty. bindSummary must store the theme and summary before bindStatus
 * runs, because showSubtext reads both fields.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusStrings;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

public class TestStatusDetailRow extends StatusDetailRow {
    /**
     * The same test-result icon is used for every status.
     */
    private final int statusIconRes = R.drawable.status_test_result;
    private IPETheme theme;
    private InfectionControlStatus covidSummary;

    public TestStatusDetailRow(Context context, PatientContext patientContext,
                               InfectionControlActions listener,
                               boolean enableFullDetailsNavigation) {
        super(context, patientContext, listener, enableFullDetailsNavigation);
    }

    public TestStatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestStatusDetailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindStatus(CovidTestingStatus status, CovidTestResult response, boolean shouldEmphasize,
                            int daysToEmphasized, String orgName, boolean suppressLinksIn) {
        // With no response, the test name and collected date are empty strings that still fill the
        // format arguments.
        boolean hasResponse = response != null;
        String statusText;
        String subText = "";
        String testName = hasResponse ? response.getOrderName() : "";
        String collectedDate = hasResponse
                ? DateUtil.formatDate(response.getDisplayDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)
                : "";
        Integer subIcon = null;

        switch (status) {
            case Pending:
                statusText = CovidStatusStrings.getStatusText(getContext(), status);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext,
                                                 testName, orgName, collectedDate);
                break;
            case NotDetected:
                // The plural "tested but old" text applies only when the flag is set and the day
                // count is positive, and then subText stays empty. Example: flag true with 0 days
                // falls to the description branch and gets a subtext.
                if (shouldEmphasize && daysToEmphasized > 0) {
                    statusText = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old,
                                                                               daysToEmphasized, daysToEmphasized);
                } else {
                    statusText = CovidStatusStrings.getStatusDescription(getContext(), status, response);
                    subText = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext,
                                                     orgName, collectedDate);
                }
                break;
            case Detected:
                if (shouldEmphasize && daysToEmphasized > 0) {
                    statusText = getContext().getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_tested_but_old,
                                                                               daysToEmphasized, daysToEmphasized);
                } else {
                    statusText = CovidStatusStrings.getStatusDescription(getContext(), status, response);
                    subText = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext,
                                                     orgName, collectedDate);
                    // Only a detected result without the day-count text gets the detected
                    // sub-icon.
                    subIcon = InfectionControlUtilities.DETECTED_STATUS_ICON;
                }
                break;
            // Any other status shows generic status text and a subtext naming only the
            // organization.
            default:
                statusText = CovidStatusStrings.getStatusText(getContext(), status);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext_with_org, orgName);
                break;
        }

        // The subtext view is built before the base row receives its status content.
        showSubtext(response, status, subText, orgName, suppressLinksIn);

        super.setStatusContent(statusText, subText, statusIconRes, subIcon);
    }

    private void showSubtext(CovidTestResult response, CovidTestingStatus status, String subText, String orgName,
                             boolean suppressLinksIn) {
        // No subtext view is added without a result or a theme; the theme is set only through
        // bindSummary.
        if (response == null || theme == null) {
            return;
        }

        // When the custom view would show nothing, the base row's subtext label is hidden instead
        // of adding an empty view.
        if (TestResultSubtext.isSubtextHidden(response, status, covidSummary, suppressLinksIn)) {
            subtextLabel.setVisibility(GONE);
            return;
        }
        // The same subText given to the base row is passed here, where it shows for non-detailed
        // or unresulted tests.
        TestResultSubtext subtextView = new TestResultSubtext(getContext(), patientContext, listener);
        subtextView.bind(response, status, subText, covidSummary, orgName, theme, suppressLinksIn);
        super.setCustomSubtext(subtextView);
    }

    /**
     * @param covidSummary the summary to use to bind the result
     * @param theme            The P-E app theme.
     */
    public void bindSummary(InfectionControlStatus covidSummary,
                            IPETheme theme) {
        this.theme = theme;
        this.covidSummary = covidSummary;
        super.setTheme(theme);
        // The first supporting result is treated as the most recent; an empty list gives null, so
        // no custom subtext is added.
        CovidTestResult mostRecentResultIn = covidSummary.getSupportingTestResults().isEmpty()
                ? null : covidSummary.getSupportingTestResults().get(0);
        // The result's organization is used only when it is present and the result is not
        // de-emphasized; otherwise the summary's organization is used.
        PEOrganizationInfo orgInfo = mostRecentResultIn != null && mostRecentResultIn.getOrganization() != null &&
                !covidSummary.shouldDeemphasizeMostRecentResult()
                ? mostRecentResultIn.getOrganization()
                : covidSummary.getOrganizationInfo();
        // suppressLinks is not declared in this class and comes from the row's base type.
        bindStatus(covidSummary.getTestingStatus(), mostRecentResultIn,
                   covidSummary.shouldDeemphasizeMostRecentResult(), covidSummary.getDaysToEmphasizeMostRecentResult(),
                   orgInfo.getOrganizationName(), suppressLinks);
        // The row shows the same organization whose name went into the status text.
        super.setOrg(orgInfo);
    }
}
