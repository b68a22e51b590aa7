/*
 * Pairs each customizable string type with a default Android string resource and returns its text.
 * Named {Token} values can be substituted into that text. Text lookup reads only the type's
 * resource. The organization id is kept separately as static state, set through setOrgId or reload
 * and read by three getters that return the same value. getCustomString and getFormattedString
 * forward to getString or formatString.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.Map;

import epic.mychart.android.library.R;

/**
 * The organization-specific strings: feature titles and messages the organization may word its own way.
 * Tokens in a string are written {Name} and filled from the named arguments.
 */
public final class CustomStrings {

    /** The customizable strings, each with its default text. */
    public enum StringType {
        ACCOUNT_SETTINGS_TITLE(R.string.wp_custom_string_account_settings_title),
        ADD_FLOWSHEET_READINGS_TITLE(R.string.wp_custom_string_add_flowsheet_readings_title),
        APPOINTMENTS_TITLE(R.string.wp_custom_string_appointments_title),
        BILLING_TITLE(R.string.wp_custom_string_billing_title),
        COVID_ACTIVITY_TITLE(R.string.wp_custom_string_covid_activity_title),
        CUST_SVC_TITLE(R.string.wp_custom_string_cust_svc_title),
        DOCTORS_COMMENT_HEADER(R.string.wp_custom_string_doctors_comment_header),
        DOCUMENT_CENTER_TITLE(R.string.wp_custom_string_document_center_title),
        ECHECKIN(R.string.wp_custom_string_echeckin),
        ECHECKIN_FOR_INPATIENT(R.string.wp_custom_string_echeckin_for_inpatient),
        EDUCATION_TITLE(R.string.wp_custom_string_education_title),
        EVISIT_TITLE(R.string.wp_custom_string_evisit_title),
        HEALTH_ADVISORIES_TITLE(R.string.wp_custom_string_health_advisories_title),
        HEALTH_SUMMARY_TITLE(R.string.wp_custom_string_health_summary_title),
        INSURANCE_TITLE(R.string.wp_custom_string_insurance_title),
        LETTERS_TITLE(R.string.wp_custom_string_letters_title),
        LIST_SEPARATOR_PRIMARY(R.string.wp_custom_string_list_separator_primary),
        MEDICATIONS_TITLE(R.string.wp_custom_string_medications_title),
        MED_ADVICE_TITLE(R.string.wp_custom_string_med_advice_title),
        MESSAGES_TITLE(R.string.wp_custom_string_messages_title),
        ON_MY_WAY_TITLE(R.string.wp_custom_string_on_my_way_title),
        PATIENT_ESTIMATES(R.string.wp_custom_string_patient_estimates),
        PREGNANCY_HUB_TITLE(R.string.wp_custom_string_pregnancy_hub_title),
        PREMIUM_BILLING(R.string.wp_custom_string_premium_billing),
        PREVENTIVE_CARE_TITLE(R.string.wp_custom_string_preventive_care_title),
        QUESTIONNAIRES(R.string.wp_custom_string_questionnaires),
        QUICK_SCHEDULE_TITLE(R.string.wp_custom_string_quick_schedule_title),
        RX_REFILL_DUE_ALERT_PATIENT_MULTIPLE(R.string.wp_custom_string_rx_refill_due_alert_patient_multiple),
        RX_REFILL_DUE_ALERT_PATIENT_SINGLE(R.string.wp_custom_string_rx_refill_due_alert_patient_single),
        RX_REFILL_DUE_ALERT_PROXY_MULTIPLE(R.string.wp_custom_string_rx_refill_due_alert_proxy_multiple),
        RX_REFILL_DUE_ALERT_PROXY_SINGLE(R.string.wp_custom_string_rx_refill_due_alert_proxy_single),
        SCHEDULING_TITLE(R.string.wp_custom_string_scheduling_title),
        SHARE_EVERYWHERE_TITLE(R.string.wp_custom_string_share_everywhere_title),
        SYMPTOM_CHECKER_TITLE(R.string.wp_custom_string_symptom_checker_title),
        TEST_RESULTS_TITLE(R.string.wp_custom_string_test_results_title),
        TEST_RESULT_DETAIL_FDI_ROW_BODY(R.string.wp_custom_string_test_result_detail_fdi_row_body),
        TODO_TITLE(R.string.wp_custom_string_todo_title),
        TRACK_MY_HEALTH_TITLE(R.string.wp_custom_string_track_my_health_title);

        /**
         * Resource holding the text returned for this type.
         */
        @StringRes
        private final int defaultResId;

        StringType(@StringRes int defaultResId) {
            this.defaultResId = defaultResId;
        }

        /** The string type for an organization custom string, or null if it has none. */
        public static StringType getStringType(IPEOrganization.OrganizationCustomString key) {
            // A null key yields null instead of throwing from the switch.
            if (key == null) {
                return null;
            }
            // Only twelve organization keys have a type; some map to differently named constants,
            // e.g. EVISIT_NAME to EVISIT_TITLE and MyDocuments to DOCUMENT_CENTER_TITLE. Any other
            // key yields null.
            switch (key) {
                case TEST_RESULTS: return TEST_RESULTS_TITLE;
                case MEDICATIONS: return MEDICATIONS_TITLE;
                case QUESTIONNAIRES: return QUESTIONNAIRES;
                case PREVENTIVE_CARE: return PREVENTIVE_CARE_TITLE;
                case EVISIT_NAME: return EVISIT_TITLE;
                case MyDocuments: return DOCUMENT_CENTER_TITLE;
                case TODO: return TODO_TITLE;
                case PREGNANCY_HUB: return PREGNANCY_HUB_TITLE;
                case MESSAGES: return MESSAGES_TITLE;
                case SHARE_EVERYWHERE: return SHARE_EVERYWHERE_TITLE;
                case LIST_SEPARATOR_PRIMARY: return LIST_SEPARATOR_PRIMARY;
                case COVID_ACTIVITY_TITLE: return COVID_ACTIVITY_TITLE;
                default: return null;
            }
        }
    }

    /**
     * Shared by all callers and never null, because setOrgId turns null into an empty string.
     */
    private static String orgId = "";

    private CustomStrings() {
    }

    public static void setOrgId(String value) {
        // Null is stored as "", so the getters never return null.
        orgId = value == null ? "" : value;
    }

    /** Switches to the strings of the organization orgId. */
    public static void reload(String value) {
        // Only replaces the stored id; no strings are fetched or cached here.
        setOrgId(value);
    }

    public static String getOrgId() {
        return orgId;
    }

    /**
     * Returns the same field as getOrgId and getBaseId.
     */
    public static String getOrganizationId() {
        return orgId;
    }

    /** The id the organization's stored values are keyed by. */
    public static String getBaseId() {
        return orgId;
    }

    public static String getString(Context context, StringType type) {
        // A null type yields "" instead of throwing; context must be non-null to read the
        // resource.
        return type == null ? "" : context.getString(type.defaultResId);
    }

    /**
     * Same result as getString; the two-argument form substitutes no tokens.
     */
    public static String getCustomString(Context context, StringType type) {
        return getString(context, type);
    }

    /** The string with each {Name} token replaced by its argument. */
    public static String formatString(Context context, StringType type, Map<String, String> args) {
        String value = getString(context, type);
        // With null args the plain resource text comes back unchanged.
        if (args != null) {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                // Example: "{Count} refills due" with Count mapped to "3" gives "3 refills due". A
                // null value removes the token, and keys with no matching token change nothing.
                // Entries are applied in map iteration order, so a value that contains another
                // token can be replaced by a later entry.
                value = value.replace("{" + arg.getKey() + "}", arg.getValue() == null ? "" : arg.getValue());
            }
        }
        return value;
    }

    public static String getFormattedString(Context context, StringType type, Map<String, String> args) {
        // Alias of formatString, with identical substitution.
        return formatString(context, type, args);
    }

    public static String getCustomString(Context context, StringType type, Map<String, String> args) {
        return formatString(context, type, args);
    }
}
