package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Implementation of {@link IPEOrganization} for restricted access.
 */
public class RestrictedAccessOrganization implements IPEOrganization {
    /**
     * Both fields are set once by the constructor and never replaced. Every phonebook-backed
     * getter reads _phonebookEntry directly, so a null entry only fails when one of those getters
     * runs.
     */
    AuthenticateResponse _authResponse;
    IAuthenticationComponentAPI.IPhonebookEntry _phonebookEntry;

    public RestrictedAccessOrganization(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        _authResponse = authenticateResponse;
        _phonebookEntry = phonebookEntry;
    }

    /**
     * @param customString       The {@link com.brivitra.patientengagement.core.session.IPEOrganization.OrganizationCustomString} string to be retrieved
     * @param placeholderPairMap The mappings from the placeholder to replace to the value that should replace it
     * @return Always null.
     */
    @Override
    public String getCustomString(Context context, OrganizationCustomString customString, Map<String, String> placeholderPairMap) {
        // The null return is reached only if ErrorUtil.throwIfApiUnavailable returns normally. The
        // same holds for every guarded stub in this class.
        ErrorUtil.throwIfApiUnavailable();
        return null;
    }

    /**
     * @param customString The {@link com.brivitra.patientengagement.core.session.IPEOrganization.OrganizationCustomString} string to be retrieved
     * @return Always null.
     */
    @Override
    public String getCustomString(Context context, OrganizationCustomString customString) {
        ErrorUtil.throwIfApiUnavailable();
        return null;
    }

    @Override
    public String getBaseImageUrlPath() {
        ErrorUtil.throwIfApiUnavailable();
        return null;
    }

    @Override
    public void getBrandHeader(Context context, IImageLoaderListener imageLoaderListener) {
        ErrorUtil.throwIfApiUnavailable();
    }

    /**
     * @param imageLoaderListener The image loader listener for communicating with the requester of the image.
     */
    @Override
    public void getBrandLogo(Context context, IImageLoaderListener imageLoaderListener, boolean forLaunchTile) {
        ErrorUtil.throwIfApiUnavailable();
    }

    /**
     * @return Whether the organization has Acordex license
     */
    @Override
    public boolean getHasAcordexLicense() {
        // Restricted access always reports no Acordex license, whatever the auth response holds.
        return false;
    }

    /**
     * @return a persistent organization identifier
     */
    @Override
    public String getIdentifier() {
        //Return the OrgID
        return _phonebookEntry.getOrgId();
    }

    /**
     * @return the organization name for the current account.
     */
    @Override
    public String getMyChartBrandName() {
        return _phonebookEntry.getMyChartBrandName();
    }

    /**
     * @return The name of the organization.
     */
    public String getOrganizationName() {
        return _phonebookEntry.getOrganizationName();
    }

    /**
     * @return The hosts that can be used with this organization.
     */
    public ArrayList<String> getOrganizationAllowedHosts() {
        // The result is a new list each call, so a caller's changes never reach the auth response.
        // A null host array throws NullPointerException in Arrays.asList rather than giving an
        // empty list.
        ArrayList<String> hosts = new ArrayList<>();
        hosts.addAll(Arrays.asList(_authResponse.getAllowedHosts()));
        return new ArrayList<>(hosts);
    }

    /**
     * @return Provides access to the brand's theme.
     */
    @Override
    public IPETheme getTheme() {
        // The theme comes from the session manager at call time, not from the auth response held
        // here.
        return RestrictedAccessSessionManager.getInstance().getTheme();
    }

    /**
     * @return The MyChart website name, used for display in various user-facing messages.
     */
    @Override
    public String getWebsiteName() {
        return _phonebookEntry.getWebsiteName();
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // Each feature is tested only against the bit field of its own group. A feature with no
        // case here returns false even if its bit is set, so a new SupportedFeature needs its own
        // case. A null feature throws NullPointerException at the switch.
        switch (feature) {
            case HAPPY_TOGETHER:
                return _authResponse.hasAvailableFeaturesHelper(_authResponse.getAvailable2017Features(), feature.getFeatureBitValue());
            case COVID_STATUS:
                return _authResponse.hasAvailableFeaturesHelper(_authResponse.getAvailable2020Features(), feature.getFeatureBitValue());
            case PRELOGIN_COVID_STATUS:
            case COVID_VACCINE_RECONCILIATION:
            case COVID_STATUS_ALWAYS_ON:
            case COVID_TEST_RESULTS:
                return _authResponse.hasAvailableFeaturesHelper(_authResponse.getAvailable2021Features(), feature.getFeatureBitValue());
            default:
                return false;
        }
    }

    /**
     * @return True if the user should not be shown the product onboarding content upon returning to the home page.
     */
    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        ErrorUtil.throwIfApiUnavailable();
        return false;
    }
}
