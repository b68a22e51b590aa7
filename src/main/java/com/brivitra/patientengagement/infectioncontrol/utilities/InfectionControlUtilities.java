package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;

/**
 * Colors, icons and helpers shared by the infection control screens.
 */
public final class InfectionControlUtilities {

    /** Text color for statuses that need attention */
    public static final int ALERT_COLOR = Color.rgb(0xC6, 0x28, 0x28);
    /** Text color for good statuses */
    public static final int SUCCESS_COLOR = Color.rgb(0x2E, 0x7D, 0x32);
    /** Icon shown next to a detected test result */
    public static final int DETECTED_STATUS_ICON = R.drawable.beakerwithcritical_emblem;

    /* The kinds of SMART Health Card that can be exported */
    public enum HealthCardType {
        VACCINE,
        TEST_RESULT
    }

    private InfectionControlUtilities() {
    }

    /**
     * Shows the banner with the given title and description as a warning, in the theme's colors when there is one.
     */
    public static void setupUnavailableBanner(Context context, BannerCardView banner, String title, String description, IPETheme theme) {
        banner.setTextAndIcon(title + "\n" + description, ResourcesCompat.getDrawable(context.getResources(), R.drawable.syringe_emblem_yield, null));
        banner.setupIconAx(context.getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
        if (theme != null) {
            banner.setColors(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR),
                    theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        banner.setVisibility(View.VISIBLE);
    }

    /**
     * @return whether the patient has a health card (vaccination or test result) to show as barcodes
     */
    public static boolean shouldShowBarcodes(InfectionControlStatus status, PatientContext patientContext) {
        return status != null && patientContext != null
                && (status.vaccinationHealthCardAvailable() || status.testResultHealthCardAvailable());
    }
}
