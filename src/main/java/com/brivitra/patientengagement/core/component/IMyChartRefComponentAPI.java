package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Core app services exposed to components: launch and onboarding state, login, credentials,
 * phonebook, remembered usernames, locale, theme and deep links.
 */
public interface IMyChartRefComponentAPI extends IComponentAPI {

    /**
     * Kept separate from isOnboardingComplete, so a first launch and finished onboarding are
     * tracked as two distinct states.
     */
    boolean isFirstLaunch();

    /**
     * @return true if the app has been onboarded
     */
    boolean isOnboardingComplete();

    /**
     * @param isUpdate whether the message is for an update or a message to the login screen.
     * @return the login page message
     */
    String getLoginPrompt(boolean isUpdate);

    /**
     * Validates whether the string is a valid username by the current login configuration.
     * @param username the username field
     * @return true if username field satisfies all requirements
     */
    boolean isValidUsername(String username);

    /**
     * useActiveAccount is a boxed Boolean, so callers can pass null. How null is treated rests
     * with the implementation.
     */
    String formatUsername(String username, Boolean useActiveAccount);

    // connection status methods

    /**
     * @return true if the device is currently linked
     */
    boolean isDeviceLinked();

    /**
     * @return true if the device is currently in a logged in state.
     */
    boolean isLoggedIn();

    /**
     * Clear login state but do not clear the connection status or last username/device id.
     */
    void clearLoginState();

    /**
     * Kept distinct from clearLoginState, which by its contract leaves connection status and the
     * last username and device id in place.
     */
    void signOut();

    // credential management methods

    /**
     * Store a credential pair in a secure storage location that is hidden from the user
     *
     * @param username the username
     * @param password the password
     */
    void saveCredentials(String username, String password);

     void setAutoLoginEnabled(boolean allowAutoLogin);

     /**
     * Reset the app's cached login session.
     *
     */
    void refreshSession();
    /**
     * The parameter is named activity because showing a dialog on Android generally needs an
     * Activity context, not the application context.
     */
    void showSessionExpiredDialog(Context activity);

    /**
     * Prompt the user for their credentials
     *
     * @param origin Tag to identify the client that requested login (arbitrary)
     * @param mode   the login mode
     * @return the started login task
     */
    AsyncTask startLoginTask(String origin, String mode);

    // Phonebook methods

    /**
     * Refresh the phonebook entries from the server.
     *
     * @param baseContext The base Context to use to access the database can be null
     * @param callback    The outcome of the request (optional)
     */
    void fetchPhonebookEntries(Context baseContext, OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> callback);

    /**
     * @return Locally cached phonebook entries. (possibly null)
     */
    List<IAuthenticationComponentAPI.IPhonebookEntry> getPhonebookEntries();

    /**
     * Decided per phonebook entry, so sign-up can be allowed at some entries and not at others.
     */
    boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry entry);

    // User name remembering methods

    /**
     * Set the last login username.
     *
     * @param username The username
     */
    void setLastLoginUsername(String username);

    /**
     *
     * Call this when the user chooses to add or remove the user's name from the
     * "remembered people"
     *
     * @param username   The username. Can be null or Empty. Must be trimmed by component prior.
     * @param shouldSave true to add to the collection. false removes it
     */
    void rememberUsername(String username, boolean shouldSave);

    /**
     * Remove username from remember me database user
     */
    void removeSavedUsername(String username);
    /**
     * @return A list of usernames that the user chose to "remember"
     */
    List<String> getSavedUsernames();

    /**
     * Set the user remember me preference state.
     */
    void setRememberedLogin(String username, String alreadySaved, boolean autoLoginOnly);

    /**
     * Returns whether or not we are remembering the current login.
     *
     * @return A Boolean indicating whether or not we are remembering the current login.
     */
    boolean isRememberMeEnabled();

    // Translation and config methods
    /**
     * @return whether the user has configured a passcode
     */
    boolean isPasscodeEnabled();

    /**
     * Returns the secondary login methods that can be used by the user to log in.
     */
    List<SecondaryLoginMethod> getSecondaryLoginMethods(Context context);

    /**
     * Checks whether the user has been locked out of the account due to too many failed attempts.
     */
    boolean isAccountLocked();

    /**
     * Checks whether biometrics can be used currently (whether the required permissions and hardware are available).
     */
    boolean canUseBiometrics(Context context);

    String getDeviceName(Context context);

    void refreshAlerts(Context context);

    // ux and access management methods

    /**
     * @return the currently active theme
     */
    IPETheme getTheme();

    /**
     *
     * Request permissions with a prominent disclosure
     *
     * @param abstractActivity a fragment activity.
     * @param requestedPermissions
     *                         Permissions supported by the component
     * @param delegate A delegate to notify when the background access request is over
     * @return true if the permission request should be waited
     */
    boolean requestPermissionsWithDisclosure(Context abstractActivity,
                                             String[] requestedPermissions,
                                             IOnProminentDisclosuresCompleted delegate);

    String getAppVersion(Context context);
    Date parseServerDate(String dateStr);

    /**
     * The default returns a fixed language tag. Implementations that don't override it report US
     * English regardless of what getLocale or getPreferredLocale return.
     */
    default String getDefaultLocaleTag() {
        return "en-US";
    }
    Locale getLocale();
    Locale getPreferredLocale();

    String getTranslatedText(String resource, boolean switchLangSuffix);

    /**
     * Return a view that shows the provider's card.
     */
    View createNativeMessageIntent(
        Context context, String providerId, String name, String specialty, String location, String phone,
        boolean canLetters, boolean canFlowsheet, boolean canMyChartNow, boolean isHiddenProvider, String myChartNowMessage, boolean isElectronic,
        String visitId, String visitDepartment
    );

    /**
     * Deeplink to support/about page
     */
    Intent getSupportActivityExplicitIntent(Context context);

    /**
     * Create generic deep link intent
     */
    Intent createDeepLinkIntent(Context context, IDeepLink deeplink);

    /**
     * Clear existing cached session data for user
     */
    void clearCachedSession(Context context);

    Context getAppContext();

    /**
     * Clears the web session (cookies) kept for the given server URL, e.g. after a failed web logout.
     */
    void resetWebSession(String url, boolean clearCookies);

    // Secondary login methods
    enum SecondaryLoginMethod
    {
        /**
         * getSecondaryLoginMethods returns these in a List, so several may apply at once. TOUCHID
         * and FACEID sit beside the more general BIOMETRIC value.
         */
        PASSCODE,
        BIOMETRIC,
        TOUCHID,
        FACEID,
    }
}
