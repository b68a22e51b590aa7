package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;

/**
 * Display strings for COVID-19 testing and vaccination statuses.
 */
public final class CovidStatusStrings {

    private CovidStatusStrings() {
    }

    public static String getStatusText(Context context, CovidTestingStatus status) {
        switch (status) {
            case Detected:
                return context.getString(R.string.wp_infection_control_test_status_detected);
            case NotDetected:
                return context.getString(R.string.wp_infection_control_test_status_not_detected);
            case Pending:
                return context.getString(R.string.wp_infection_control_test_status_pending);
            default:
                return context.getString(R.string.wp_infection_control_test_status_unknown);
        }
    }

    /**
     * @return the status with the name of the test it comes from, when known
     */
    public static String getStatusDescription(Context context, CovidTestingStatus status, @Nullable CovidTestResult result) {
        String statusText = getStatusText(context, status);
        if (result == null || StringUtils.isNullOrEmpty(result.getTestName())) {
            return statusText;
        }
        return context.getString(R.string.wp_infection_control_test_status_description, result.getTestName(), statusText);
    }

    /**
     * @return the testing status line, or null when there is no status to show
     */
    @Nullable
    public static String getTestingStatusText(Context context, CovidTestingStatus status, boolean deemphasizeMostRecentResult) {
        if (status == null) {
            return null;
        }
        if (deemphasizeMostRecentResult && status.isResulted()) {
            return context.getString(R.string.wp_infection_control_testing_status_not_recent);
        }
        return context.getString(R.string.wp_infection_control_testing_status_text, getStatusText(context, status));
    }

    /**
     * @param allowUnknown whether an unknown status is shown as such (otherwise there is nothing to show)
     * @return the vaccination status line, or null when there is no status to show
     */
    @Nullable
    public static String getVaccineStatusText(Context context, CovidVaccineStatus status, int dosesAdministered, boolean allowUnknown) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case NotStarted:
                return context.getString(R.string.wp_infection_control_vaccine_status_not_started);
            case InProgress:
                return context.getResources().getQuantityString(R.plurals.wp_infection_control_vaccine_status_in_progress, dosesAdministered, dosesAdministered);
            case Completed:
                return context.getString(R.string.wp_infection_control_vaccine_status_completed);
            case Unknown:
                return allowUnknown ? context.getString(R.string.wp_infection_control_vaccine_status_unknown) : null;
            default:
                return null;
        }
    }
}
