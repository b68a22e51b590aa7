/*
 * Renders an InfectionControlStatus's screening result as a status row with a primary message,
 * subtext, icon and optional alert colour. setStatus picks text by screening status and appends a
 * "screened N hours ago" phrase to every screened message. Not-scored screenings are handed to
 * showNoScoreStatus, which chooses text by the non-scored sub-status and an emergency phone
 * number. Both paths build a ScreeningSubtext from previous submissions through setSubtext before
 * passing the content to the parent's setStatusContent. The theme, actionListener and
 * hideViewSubmissionLink values come from the parent class.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.InfectionControlActions;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatusNoScore;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PreviousScreeningSubmission;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

import java.util.List;

public class ScreeningStatusDetailRow extends StatusDetailRow {

    public ScreeningStatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreeningStatusDetailRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is the constructor used when the row is built in code. It hands the patient context,
     * the action listener and the link-hiding flag to the parent.
     */
    public ScreeningStatusDetailRow(Context context, PatientContext patientContext,
                                    InfectionControlActions listener,
                                    boolean hideViewSubmissionLink) {
        super(context, patientContext, listener, hideViewSubmissionLink);
    }

    /**
     * An hour count of 0 uses its own string. Any other count is both the plural quantity and the
     * format argument, so 1 picks the singular form and 3 picks the plural form showing 3.
     */
    private String formatHoursAgo(int hoursAgo) {
        if (hoursAgo == 0) {
            return getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_zero_hours_ago);
        } else {
            return getResources().getQuantityString(R.plurals.wp_infection_control_covid_screening_status_screened_hours_ago, hoursAgo, hoursAgo);
        }
    }

    /**
     * Only the symptom and exposure subtexts include the phone number. Only ScreenedError sets the
     * alert colour, and the icon is always the screened one.
     */
    private void showNoScoreStatus(CovidQuestionnaireScreenStatusNoScore status,
                                   int hoursAgo,
                                   String defaultEmergencyPhoneNumber,
                                   List<PreviousScreeningSubmission> history,
                                   boolean hideViewLink) {
        String primaryMessage;
        String subtext;
        Integer textColor = null;
        int drawable = screenedIcon;
        String phoneNumber = ContextProvider.getInstance().getOrganizationContext().getOrganization()
                .getCustomString(getContext(), IPEOrganization.OrganizationCustomString.EMERGENCY_PHONE_NUMBER);
        // A null or empty organization value falls back to the number carried in the status.
        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            phoneNumber = defaultEmergencyPhoneNumber;
        }
        switch (status) {
            case ScreenedError:
                primaryMessage = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score_subtext);
                textColor = InfectionControlUtilities.ALERT_COLOR;
                break;
            case ScreenedNoSymptomsOrExposure:
                primaryMessage = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported_subtext);
                break;
            case ScreenedSymptoms:
                primaryMessage = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported_subtext, phoneNumber);
                break;
            case ScreenedExposure:
                primaryMessage = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported_subtext, phoneNumber);
                break;
            case ScreenedSymptomsAndExposure:
                primaryMessage = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported_subtext, phoneNumber);
                break;
            // Any other sub-status shows the no-risk-questions text, whose subtext is formatted
            // with the links header string.
            default:
                primaryMessage = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions_subtext, getResources().getString(R.string.wp_infection_control_covid_links_header));
                break;
        }
        // The two phrases are joined with a single space.
        primaryMessage = TextUtils.join(" ", new String[]{primaryMessage, formatHoursAgo(hoursAgo)});
        // A not-scored result always counts as a current screening, so the subtext is built even
        // when there is no history.
        setSubtext(history, subtext, true, hideViewLink);
        super.setStatusContent(primaryMessage, subtext, drawable, textColor);
    }

    /**
     * Skipped when no theme has been set, or when there is neither a current screening nor any
     * history. history must not be null, because ScreeningSubtext.bind copies it.
     */
    private void setSubtext(List<PreviousScreeningSubmission> history, String subtextText,
                            boolean hasCurrentScreening, boolean hideViewLink) {
        if (theme == null || (!hasCurrentScreening && history.isEmpty())) {
            return;
        }
        ScreeningSubtext subtext = new ScreeningSubtext(getContext(), actionListener);
        subtext.bind(history, subtextText, hasCurrentScreening, theme, hideViewLink);
        super.setCustomSubtext(subtext);
    }

    /**
     * The theme is set first because setSubtext reads it. The three risk levels take their
     * headline from organization custom strings and their subtext from the status description.
     * Only the low-risk level gets no alert colour.
     */
    public void setStatus(InfectionControlStatus status, IPETheme theme) {
        super.setTheme(theme);
        String primaryMessage;
        String subtext;
        Integer textColor = null;

        // The default icon is the screened one. Only the not-screened and unknown branch switches
        // to notScreenedIcon.
        int drawable = screenedIcon;
        switch (status.getScreeningStatus()) {
            case ScreenedPositiveTest:
                primaryMessage = TextUtils.join(" ",
                        new String[]{
                                getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test),
                                formatHoursAgo(status.getScreeningAnswerHoursAgo())
                        });
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test_subtext);
                textColor = InfectionControlUtilities.ALERT_COLOR;
                break;
            case ScreenedMediumRisk:
                primaryMessage = TextUtils.join(" ",
                        new String[]{
                                ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(
                                        getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_MEDIUM_RISK),
                                formatHoursAgo(status.getScreeningAnswerHoursAgo())
                        });
                subtext = status.getScreeningStatusDescription();
                textColor = InfectionControlUtilities.ALERT_COLOR;
                break;
            case ScreenedHighRisk:
                primaryMessage = TextUtils.join(" ",
                        new String[]{
                                ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(
                                        getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_HIGH_RISK),
                                formatHoursAgo(status.getScreeningAnswerHoursAgo())
                        });
                subtext = status.getScreeningStatusDescription();
                textColor = InfectionControlUtilities.ALERT_COLOR;
                break;
            case ScreenedLowRisk:
                primaryMessage = TextUtils.join(" ",
                        new String[]{
                                ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_LOW_RISK),
                                formatHoursAgo(status.getScreeningAnswerHoursAgo())
                        });
                subtext = status.getScreeningStatusDescription();
                break;
            // This returns early because showNoScoreStatus builds the subtext and sets the content
            // itself.
            case ScreenedNoScore:
                showNoScoreStatus(status.getNonScoredScreeningStatus(),
                        status.getScreeningAnswerHoursAgo(),
                        status.getEmergencyPhoneNumber(),
                        status.getPreviousScreeningSubmissions(),
                        hideViewSubmissionLink);
                return;
            // Unknown values fall through to the not-screened text, whose subtext is formatted
            // with the organization name.
            case NotScreened:
            default:
                primaryMessage = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened);
                subtext = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened_subtext_with_org, status.getOrganizationName());
                drawable = notScreenedIcon;
                break;
        }
        // Any status other than NotScreened counts as current, including unknown values that took
        // the default branch.
        boolean hasCurrentScreening = status.getScreeningStatus() != CovidQuestionnaireScreenStatus.NotScreened;
        setSubtext(status.getPreviousScreeningSubmissions(), subtext,
                hasCurrentScreening, hideViewSubmissionLink);
        super.setStatusContent(primaryMessage, subtext, drawable, textColor);
    }

    /**
     * notScreenedIcon is used only on the not-screened and unknown path. screenedIcon is used for
     * every screened result.
     */
    private int notScreenedIcon = R.drawable.clipboard;
    private int screenedIcon = R.drawable.clipboard_with_check;
}
