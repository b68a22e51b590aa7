package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * ContextProvider matches organizations only through getIdentifier, and it uses implementations as
 * HashMap keys. getTheme is what ContextProvider.getCurrentTheme returns.
 */
public interface IPEOrganization
{
    //region Custom String Enums
    //Keys used to load the custom (client defined) strings of the organization
    enum OrganizationCustomString
    {
        /**
         * Each constant is the key passed to getCustomString. The three-argument form then
         * replaces each {key} in the returned text with the value mapped to that key.
         */
        SHARE_EVERYWHERE_ADDITIONAL_TEXT,
        SHARE_EVERYWHERE,
        TEST_RESULTS_PRE_TEXT,
        TEST_RESULTS_POST_TEXT,
        LIST_SEPARATOR_PRIMARY,
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT,
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT,
        TEST_RESULTS,
        MEDICATIONS,
        QUESTIONNAIRES,
        PREVENTIVE_CARE,           // Name of the "Preventive Care" menu item
        EVISIT_NAME,
        /**
         * Spelled MyDocuments, unlike the upper-case constants around it, and name() returns it
         * exactly as written.
         */
        MyDocuments,
        TODO,
        PREGNANCY_HUB,
        MESSAGES,
        SHARE_MY_RECORD,
        SWITCH_PATIENTS,
        SELECT_PATIENT_TO_VIEW,             // Text of the select patient to view button
        SELECT_PATIENT_TO_VIEW_ACCESSIBILITY,               // Accessibility text of the select patient to view button
        /**
         * The emergency phone number is served as a custom string like any other display text.
         */
        EMERGENCY_PHONE_NUMBER,           // The hospital emergency phone number


        /**
         * COVID Screening Questionnaire Screening String Names
         */

        COVID_SCREENING_STATUS_LOW_RISK,
        /**
         * Current screening results have three risk levels: low, medium and high.
         */
        COVID_SCREENING_STATUS_MEDIUM_RISK,
        COVID_SCREENING_STATUS_HIGH_RISK,

        /**
         * COVID Past Screening Questionnaire Screening String Names
         */

        COVID_PAST_SCREENING_STATUS_LOW_RISK,
        /**
         * Past screening results have the same three levels, with their own keys.
         */
        COVID_PAST_SCREENING_STATUS_MEDIUM_RISK,
        COVID_PAST_SCREENING_STATUS_HIGH_RISK,

        /**
         * COVID State Registry Name
         * */
        COVID_STATE_REGISTRY_NAME,

        /**
         * Name of activity for COVID-19.
         */
        COVID_ACTIVITY_TITLE

    }
    //endregion

    /**
     * Retrieves the organization identifier (typically the Hospital Identifier).
     *
     * @return The organization identifier.
     */
    String getIdentifier();

    /**
     * Retrieves the name of the party responsible for the the website related to the organization,
     * ex State, Company, Hospital
     *
     * @return The website name related to the organization
     */
    String getWebsiteName();

    /**
     * Retrieves the brand logo image, typically the Hospital Logo.
     *
     * @param applicationContext The singleton context for the application, retrievable via the Android method
     *                           getApplicationContext().
     * @param imageLoaderListener The listener for when the brand logo is done loading/caching
     * @param shouldUseCaching    True if web service caching is enabled, false if it can bypassed.
     */
    void getBrandLogo(Context applicationContext, IImageLoaderListener imageLoaderListener, boolean shouldUseCaching);

    /**
     * Gets the brand header logo image, typically the Hospital Header Logo.
     *
     * @param applicationContext The singleton context for the application, retrievable via the Android method
     *                           getApplicationContext().
     * @param imageLoaderListener The listener for when the brand header is done loading/caching
     */
    void getBrandHeader(Context applicationContext, IImageLoaderListener imageLoaderListener);

    /**
     * Retrieves information about what features the health system supports, such as Messages, Test Results, etc.
     *
     * @param feature A SupportedFeature available in MyChart
     *
     * @return True if the feature exists for this organization, false if they do not
     */
    boolean isFeatureAvailable(SupportedFeature feature);

    /**
     * Used to retrieve custom strings for a specific health system.
     *
     * @param applicationContext           The singleton context for the application, retrievable via the Android method
     *                                     getApplicationContext().
     * @param orgCustomString              One of the values in the OrganizationCustomString enumeration.  This will be
     *                                     used as a key to look up the value.
     *
     * @return  The string to use.
     */
    String getCustomString(Context applicationContext, OrganizationCustomString orgCustomString);

    /**
     * Similar to getCustomString but allows a filler mapping <key, String> to replace {key} with String in the
     * retrieved String.
     *
     * @param applicationContext           The singleton context for the application, retrievable via the Android method
     *                                     getApplicationContext().
     * @param orgCustomString              One of the values in the OrganizationCustomString enumeration.  This will be
     *                                     used as a key to look up the value.
     * @param mapping                      A mapping {key: replacement_value} that is applied to the retrieved string.
     * @return  The string to use.
     */
    String getCustomString(Context applicationContext, OrganizationCustomString orgCustomString, Map<String, String> mapping);

    /**
     *
     * Retrieves whether the Acordex license is active for the given organization
     *
     * @return  Acordex license status is active or inactive
     */
    boolean getHasAcordexLicense();

    /**
     * Retrieves the name of MyChart brand for this organization.
     * @return MyChart brand's name
     */
    String getMyChartBrandName();

    /**
     * Retrieves the theme associated with the current organization.
     * @return instance of IPETheme which contains information about the theme
     */
    IPETheme getTheme();

    /**
     * Retrieves the Base Image Url path for the organization this assets come from
     */

    public String getBaseImageUrlPath();

    /**
     * Retrieves the cookies used to authorize SAML user logins.
     *
     * @return the list of authorized SAML user logins cookies
     */
    default ArrayList<String> getSamlLoginCookiesToPersist() {
        // The default returns null, not an empty list, so callers must check for null before
        // iterating.
        return null;
    }

    /**
     * Retrieves the domain to use for the cookies used to authorize SAML user logins.
     *
     * @return the domain to use for the SAML cookies
     */
    default String getSamlLoginDomainToUseForCookiesToPersist() {
        // The default returns an empty string rather than null, unlike the cookie list above.
        return "";
    }

    /**
     * Determines whether the homepage onboarding should be suppressed.
     * @param context The application context
     * @return true if the onboarding should be suppressed, false otherwise
     */
    boolean shouldSuppressHomepageOnboarding(Context context);
}
