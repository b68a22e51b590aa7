/*
 * Names the features an organization's web services may support, and ties each to a fixed integer
 * code. fromInt maps a code received from the server back to a constant, and the constants are
 * what IPEOrganization.isFeatureAvailable takes. A separate switch gives a few features a bit
 * value.
 */
package com.brivitra.patientengagement.core.session;

/**
 * An enumeration that can be used to identify which health links part of the application are
 * supported from the Web Services.
 */
public enum SupportedFeature {
    /**
     * UNKNOWN holds code 0, and fromInt also returns it for any code that has no constant.
     */
    UNKNOWN(0),

    /**
     * Codes skip 29, 31, 42, 54, 73 and 77, so those numbers resolve to UNKNOWN. Codes must stay
     * unique because fromInt returns the first constant that matches.
     */
    SHARE_EVERYWHERE(1),
    MYC3_NOTIFICATION_SETTINGS(2),
    PATIENT_FRIENDLY_NAME(3),
    PATIENT_ENTERED_FLOWSHEETS(4),
    TO_DO(5),
    MYC3_PERSONALIZATION(6),
    MARK_HMTOPIC_COMPLETE(7),
    HAPPY_TOGETHER(8),
    HOME_PAGE(9),
    PROBLEM_LIST(10),
    PROVIDER_PHOTOS(11),
    MYC3_TIMEZONE_CUSTOMIZATION(12),
    HAPPENING_SOON(13),
    TEST_RESULTS(14),
    MOBILE_OPTIMIZED_WEB(15),
    CLINICAL_INFO(16),
    TREATMENT_TEAM(17),
    CARETEAM_SCHEDULING(18),
    ENCOUNTERSPECIFIC_MEDICATIONS(19),
    MO_DIRECT_URL(20),
    NPP_MOBILE_OPTIMIZED_WEB(21),
    EDUCATION(22),
    TWO_FACTOR_OPT_IN(23),
    HM_SCHEDULING(24),
    PATIENT_CREATED_TASK(25),
    TO_DO_PROGRESS(26),
    H2G_ACTIONS(27),
    MYC3_TASK_TYPE_NOTIFICATIONS(28),
    TREATMENT_TEAM_2019(30),
    PANEL_APPOINTMENTS(32),
    MO_MESSAGES(33),
    EXPLORE_MORE_AUDITING(34),
    MO_SHORTCUT_PERSONALIZATION(35),
    COVID_STATUS(36),
    BRANDING_PATHS_LOOKUP(37),
    MO_TO_DO_CHANGE_DETAILS(38),
    TO_DO_PERSISTENT_QUESTIONNAIRES(39),
    TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(40),
    UPCOMING_ORDERS(41),
    HP_REMOVE_FUN_ICONS(43),
    HOW_TO_VIDEOS(44),
    NPP_BILLING(45),
    MO_PERSONAL_INFORMATION(46),
    LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT(47),
    MO_TO_DO(48),
    MO_IMMUNIZATIONS(49),
    PRELOGIN_COVID_STATUS(50),
    COVID_PDF(51),
    EMMI_EDUCATION(52),
    COVID_REGISTRY_QUERY(53),
    COVID_VACCINE_RECONCILIATION(55),
    COVID_STATUS_ALWAYS_ON(56),
    HOME_PAGE_MENU_AUDIT(57),
    MO_EDUCATION(58),
    COVID_TEST_RESULTS(59),
    COVID_CREDENTIALS_HOW_TO_VIDEO(60),
    MO_EDUCATION_IP(61),
    ENCOUNTER_SUMMARY_PDF_DOWNLOAD(62),
    H2G_COVID_VACCINE_SYNC(63),
    NEW_BDSD_QNR_SECURITY(64),
    MO_COMMUNICATION_PREFERENCES(65),
    ACCOUNT_DEACTIVATION(66),
    FEATURE_USAGE_LOGGING(67),
    FEATURE_LIBRARY(68),
    MO_APPOINTMENT_ARRIVAL(69),
    PATIENT_ESTIMATES(70),
    ARRIVAL_EVENT_AUDIT(71),
    MO_TEST_RESULTS(72),
    MO_PROVIDER_DETAILS(74),
    TWO_FACTOR_INFO_FOR_LOGIN(75),
    MO_MY_DOCUMENTS(76),
    MO_APPOINTMENT_TICKET_DECLINE(78);

    private final int value;

    private SupportedFeature(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SupportedFeature fromInt(int num) {
        // Scans every constant in declaration order. For example, fromInt(14) returns
        // TEST_RESULTS, while fromInt(29) or a negative number falls through to UNKNOWN.
        for (SupportedFeature s : SupportedFeature.values()) {
            if (s.getValue() == num)
                return s;
        }
        return SupportedFeature.UNKNOWN;
    }

    /**
     * The bit value that corresponds to this SupportedFeature.
     *
     * @return The bit value of this SupportedFeature, or -1 if it has none.
     */
    public long getFeatureBitValue() {
        // Only six constants have a bit value, each a single power of two (32 is 1 << 5). The bit
        // value is unrelated to the constant's code: HAPPY_TOGETHER has code 8 but bit value 32,
        // while COVID_STATUS has bit value 8.
        switch (this) {
            case HAPPY_TOGETHER: {
                return 32;
            }
            case PRELOGIN_COVID_STATUS: {
                return 4096L;
            }
            case COVID_VACCINE_RECONCILIATION: {
                return 262144;
            }
            case COVID_TEST_RESULTS: {
                return 1048576;
            }
            case COVID_STATUS_ALWAYS_ON: {
                return 8388608;
            }
            case COVID_STATUS: {
                return 8;
            }
            // Every other constant, UNKNOWN included, returns -1 to mean it has no bit value.
            default: {
                return -1;
            }
        }
    }
}
