/*
 * Declares what the rest of the app may ask of authentication: two-factor information and screens,
 * restricted access tokens and sessions, and phonebook organizations with their favorites.
 * Restricted access works in two stages. First, a token is created for a logged-in user and kept
 * on the device per token type. Later, a login with that token produces a PatientContext for a
 * limited session without credentials. Network results come back through listener objects instead
 * of return values.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

import java.util.Collection;
import java.util.List;

/**
 * API of the authentication component: logins, two-factor authentication and restricted access tokens.
 */
public interface IAuthenticationComponentAPI extends IComponentAPI {

    /** An organization (server) of the phonebook the user can log in to. */
    interface IPhonebookEntry {
        // Identity
        String getOrgId();

        /**
         * getOrgId, getOrgKey, getOrganizationKey and getDxoId are separate identifiers of the
         * same organization; use the one a given service expects rather than assuming they are
         * equal.
         */
        String getOrgKey();

        String getOrganizationKey();

        String getDxoId();

        String getOrganizationName();

        String getMyChartBrandName();

        String getWebsiteName();

        /** @return the favorite (saved organization) data, or null if the organization is not a favorite. */
        String getFavoriteInfo();

        // URLs
        String getUrl();

        String getLoginUrl();

        String getPreloginUrl();

        String getConfigFileUrl();

        String getWebsiteBrandingUrl();

        String getImageUrl();

        /**
         * Typed as a collection of String subtypes, so it can be read from but not added to.
         */
        Collection<? extends String> getAllowedHosts();

        // Support
        boolean hasSupportContact();

        String getSupportPhone();

        String getSupportEmail();

        String getFaqUrl();

        boolean isHasPreloginBuild();

        // Login options
        String getUsernameLabel();

        String getPasswordLabel();

        String getLoginIdLabel();

        String getLoginPasswordLabel();

        boolean isUsernamePasswordLoginAllowed();

        boolean isUsernamePasswordLoginAvailable();

        boolean isUsernamePasswordLoginPreferred();

        boolean isSecondaryLoginAllowed();

        boolean isSamlLoginSecondaryMethod();

        boolean isPasscodeLoginAvailable();

        /**
         * Unlike the other availability checks this needs a Context, so the answer can depend on
         * the device as well as the organization.
         */
        boolean isBiometricLoginAvailable(Context context);

        // Saved login data
        String getUsername();

        String getSavedUsername();

        void setSavedUsername(String username);

        void clearUsername();

        void clearSavedUsername();

        boolean isSaveUsername();

        void setSaveUsername(boolean saveUsername);

        boolean shouldRememberUsername();

        void setRememberUsername(boolean rememberUsername);

        void clearSecurityData(Context context);

        void resetPasscode(Context context);

        void disableBiometrics(Context context);

        // Branding
        Bitmap getBannerBitmap();

        int getTintColor(Context context);

        int getBarTintColor(Context context);

        int getBarTextColor(Context context);

        int getBarButtonColor(Context context);

        int getStatusBarTintColor(Context context);

        int getNeutralButtonColor(Context context);

        int getNeutralButtonTextColor(Context context);

        int getLoginBackgroundColor(Context context);
    }

    /** The types of restricted access tokens, each for one limited pre-login feature. */
    enum RestrictedAccessTokenType {
        /**
         * PreloginCovidStatus is the only type. Its number, not its enum name, goes to the web
         * services, while RestrictedAccessTokenStore keys its entries by the enum name, so
         * renaming the constant strands saved tokens.
         */
        PreloginCovidStatus(1);

        private final int value;

        RestrictedAccessTokenType(int value) {
            this.value = value;
        }

        /** @return the value the web services use for the token type. */
        public int getValue() {
            return value;
        }
    }

    /** A token that logs in to one restricted access feature without credentials. */
    interface IRestrictedAccessToken {
        String getOrgId();

        String getUsername();

        boolean hasValues();
    }

    /** Information about the user's two-factor authentication settings. */
    interface ITwoFactorInformation {
        boolean allowOptIn();

        boolean isOptedIn();
    }

    /**
     * Reports the outcome of createRestrictedAccessToken and
     * recreateRestrictedAccessTokenIfNeeded; only onFailure carries a message.
     */
    interface ICreateRestrictedAccessTokenListener {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    /**
     * Reports the result of loginWithRestrictedAccessToken; success hands over the PatientContext
     * of the new restricted session.
     */
    interface IRestrictedAccessTokenLoginListener {
        void onLoginSucceeded(PatientContext patientContext);

        void onLoginFailed(String errorMessage);
    }

    /** A login attempt to an organization of the phonebook. */
    class LoginRequest {

        public enum AuthType {
            PASSWORD,
            TOKEN,
            DEVICE_TOKEN
        }

        private final IPhonebookEntry phonebookEntry;
        private final String username;
        private final String token;
        private final AuthType authType;
        private final boolean rememberUsername;

        /**
         * Stores every argument as given, with no null or consistency checks, so a LoginRequest is
         * immutable but can hold any combination of values, including a token that does not match
         * its auth type.
         */
        public LoginRequest(IPhonebookEntry phonebookEntry, String username, String token, AuthType authType, boolean rememberUsername) {
            this.phonebookEntry = phonebookEntry;
            this.username = username;
            this.token = token;
            this.authType = authType;
            this.rememberUsername = rememberUsername;
        }

        public IPhonebookEntry getPhonebookEntry() {
            return phonebookEntry;
        }

        public String getUsername() {
            return username;
        }

        /**
         * @return the password or token, per the {@link #getAuthType() auth type}.
         */
        public String getToken() {
            return token;
        }

        public AuthType getAuthType() {
            return authType;
        }

        public boolean isRememberUsername() {
            return rememberUsername;
        }
    }

    // Two-factor authentication
    void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> successListener,
                                  OnWebServiceErrorListener errorListener);

    /**
     * A synchronous check, unlike loadTwoFactorInformation, which reports through success and
     * error listeners.
     */
    boolean supportsTwoFactorOptIn(UserContext userContext);

    /**
     * The onboarding, opt-in, enrollment and authentication screens all take the
     * ITwoFactorInformation from loadTwoFactorInformation, so that load has to finish first.
     */
    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    // Restricted access tokens
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String organizationId);

    IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType);

    /**
     * The deviceToken argument is separate from the restricted access token being created; the
     * result arrives through the listener, not on return.
     */
    void createRestrictedAccessToken(Context context, UserContext currentContext, RestrictedAccessTokenType tokenType, String deviceToken,
                                     ICreateRestrictedAccessTokenListener listener);

    void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext currentContext, RestrictedAccessTokenType tokenType, String deviceToken,
                                               ICreateRestrictedAccessTokenListener listener);

    /**
     * The theme is passed alongside the phonebook entry; RestrictedAccessSessionManager keeps both
     * a patient context and a theme for the current restricted session.
     */
    void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IPhonebookEntry endpoint, IPETheme theme,
                                        IRestrictedAccessTokenLoginListener listener);

    /**
     * This form also needs the current user's context to reach the server; the device-only form
     * below just forgets the local copy.
     */
    void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType tokenType, UserContext currentContext);

    void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType tokenType);

    /**
     * The session and the saved token are separate state, as RestrictedAccessSessionManager and
     * RestrictedAccessTokenStore show, so ending the session is not the same as removing the
     * token.
     */
    void clearCurrentRestrictedAccessSession();

    boolean hasCurrentRestrictedAccessSession();

    IPEOrganization getCurrentRestrictedAccessOrganization();

    // Organizations
    List<IPhonebookEntry> getFavoritedOrgs();

    void setFavoritedOrgs(List<IPhonebookEntry> favoritedOrgs);

    String getSamlToken();
}
