package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.security.InvalidKeyException;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Implemented by the hosting app. The component reaches it only through getInstance, so the app's
 * object registered under the MyChartRef key must implement both this and IMyChartRefComponentAPI.
 */
public interface IAuthenticationComponentHostingApplication {

    /**
     * Looked up again on every call and never cached. Returns null when no MyChartRef component is
     * registered or when it doesn't implement this interface, so callers must check for null.
     */
    static IAuthenticationComponentHostingApplication getInstance() {
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // instanceof is false for null, which covers the unregistered case without a separate
        // check.
        if (myChartRef instanceof IAuthenticationComponentHostingApplication) {
            return (IAuthenticationComponentHostingApplication) myChartRef;
        }
        return null;
    }

    /**
     * Used to determine if the plugin layer should prompt for the user to enable notifications after login.
     */
    boolean getAndMarkNotificationPermissionPrompt(Context context);

    /**
     * Used to get the branding launch scheme.
     */
    String getBrandingLaunchScheme(Context context);

    /**
     * This method returns the PhonebookEntry representing the custom server to show on the org selection screen.
     */
    IAuthenticationComponentAPI.IPhonebookEntry getCustomServerPhonebookEntry(Context context);

    /**
     * Gets the user login token from the device using biometrics.
     *
     * @param orgId  The Organization ID that the token should correspond to
     * @param cipher The cipher to use to encrypt/decrypt with. Note the method {@link IAuthenticationComponentHostingApplication#getBiometricLoginCipher()}
     */
    String getDeviceBiometricLoginToken(String orgId, Cipher cipher);

    /**
     * Gets the user login token stored on the device.
     *
     * @param orgId The Organization ID that the token should correspond to
     */
    String getDeviceLoginToken(String orgId);

    /**
     * Gets the token's associated username, returns null if the token does not exist.
     *
     * @param deviceToken The device token, usually retrieved from {@link IAuthenticationComponentHostingApplication#getDeviceLoginToken(String)} or {@link IAuthenticationComponentHostingApplication#getDeviceBiometricLoginToken(String, Cipher)}
     */
    String getDeviceTokenLoginUsername(String deviceToken);

    /**
     * This method returns an Intent to launch our EULA Activity
     */
    Intent getEULAIntent(Context context);

    /**
     * This method creates an Intent to launch the org selection screen.
     */
    Intent getOrgSelectionIntent(Context context, boolean disableNavigation);

    /**
     * This method creates an Intent that will be launched for the expired Password or Username/Password Expired screen.
     */
    Intent getPasswordChangeExpireActivity(Context context);

    /**
     * This method creates an Intent that will be launched for the Terms and Conditions screen.
     */
    Intent getTermsAndConditionsActivity(Context context);

    /**
     * This method is called when a user has successfully logged in
     * If this call returns true, causes the app to route to the home screen, completing the login flow
     * If this does not return true, the calling activity needs to handle this itself
     */
    boolean handleLoginCompleted(Context context);

    /**
     * This method checks if we have accepted the EULA associated with the logged in user.
     */
    boolean isEULAAccepted(Context context);

    /**
     * Returns whether or not to show the forgot password workflow
     *
     * @param context The application context
     * @param endpoint    The phonebook entry
     * @return true if we can launch the forgot password workflow, otherwise false
     */
    boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry endpoint);

    /**
     * Returns whether or not to show the forgot username workflow
     *
     * @param context The application context
     * @param endpoint    The phonebook entry
     * @return true if we can launch the forgot Username workflow, otherwise false
     */
    boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry endpoint);

    /**
     * Returns whether or not to show the reset password workflow
     *
     * @param context The application context
     * @param endpoint    The phonebook entry
     * @return true if we can launch the reset password workflow, otherwise false
     */
    boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry endpoint);

    /**
     * Returns whether or not to show the sign up workflow
     *
     * @param endpoint The phonebook entry
     * @return true if we can launch the sign up workflow, otherwise false
     */
    boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry endpoint);

    /**
     * Call this method to launch forgot password webbrowser/workflow for the endpoint that the patient selects.
     *
     * @param context The application context
     * @param endpoint    The phonebook entry
     * @param theme       The theme for the endpoint. This can be nil
     */
    void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry endpoint, IPETheme theme);

    /**
     * Call this method to launch forgot username webbrowser/workflow for the endpoint that the patient selects.
     *
     * @param context The application context
     * @param endpoint    The phonebook entry
     * @param theme       The theme for the endpoint. This can be nil
     */
    void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry endpoint, IPETheme theme);

    /**
     * Call this method to launch reset password webbrowser/workflow for the endpoint that the patient selects.
     *
     * @param context The application context
     * @param endpoint    The phonebook entry
     * @param theme       The theme for the endpoint. This can be nil
     */
    void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry endpoint, IPETheme theme);

    /**
     * Call this method to launch sign up webbrowser/workflow for the endpoint that the patient selects.
     *
     * @param context The application context
     * @param endpoint    The phonebook entry
     * @param theme       The theme for the endpoint. This can be nil
     */
    void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry endpoint, IPETheme theme);

    /**
     * Call this method to load the phonebook to the app
     *
     * @param context The application context
     * @param onWebServiceCompleteListener phonebook load complete listener
     */
    void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> onWebServiceCompleteListener);

    /**
     * This method returns a crypto cipher to use for either encrypting or decrypting, depending on what the implementing app needs.
     */
    Cipher getBiometricLoginCipher() throws InvalidKeyException;

    /**
     * Returns whether the org selection should be hidden
     *
     * @param context The application context
     * @return true if the org selection should be hidden, otherwise false
     */
    boolean shouldHideOrgSelection(Context context);

    /**
     * This method performs the loading branding tasks.
     *
     * @param context The application context
     */
    void performLoadingBrandingTasks(Context context);

    /**
     * This method loads a given endpoint's theme using IPhonebookEntry and IPETheme.
     *
     * @param endpoint The endpoint object that can be used to identify various header information
     * @param isFav    A flag that indicates whether the given endpoint is the user's favorite endpoint
     * @param locale   The current locale code.
     * @param listener The listener that indicates when the theme load is successful
     */
    void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry endpoint, boolean isFav, String locale, IThemeListener listener);

    /**
     * This method checks the biometrics token exists.
     *
     * @param orgId The Organization ID that the token should correspond to
     */
    boolean biometricTokenExists(String orgId);

    /**
     * This method performs the login tasks after login has been completed.
     *
     * @param context The application context
     */
    void performAsyncLoginTasks(Context context);

    /**
     * This method is called when the initial login has been completed.
     *
     * @param context           The application context
     * @param response          the {@link AuthenticateResponse} object from successful login
     * @param logonForPhonebook The phonebook entry that was logged in to
     * @param authType          What kind of login occurred
     */
    void onInitialLoginCompleted(Context context, AuthenticateResponse response, IAuthenticationComponentAPI.IPhonebookEntry logonForPhonebook, IAuthenticationComponentAPI.LoginRequest.AuthType authType);


    /**
     * This method handles storing patient list. This should only be called when the full patient list is available.
     *
     * @param patients The full list of {@link PatientAccess}
     */
    void onPatientsLoaded(List<PatientAccess> patients);

    /**
     * This method is called when the maximum number of biometric attempts has been reached.
     *
     * @param orgId The Organization ID that the token should correspond to
     */
    void onMaxAttemptsReachedForBiometrics(Context context, String orgId);

    /**
     * This method performs passcode login for the user
     *
     * @param context  {@link Context}
     * @param passcode passcode used to logon
     * @param orgId    the Id of the organization
     * @return result code of the login attempt
     */
    int tryPasscodeLogin(Context context, String passcode, String orgId);

    /**
     * This method refreshes biometric token after login, and updates the biometric token to be in sync with the passcode token
     *
     * @param orgId The Organization ID that the token should correspond to
     */
    void updateBiometricTokenAndSyncWithPasscodeToken(String orgId);

    /**
     * returns true if Web Session Tool is on
     */
    public boolean isWebSessionToolOn();

    /**
     * onThemeFailed carries no reason. AuthenticationComponentAPI ignores it and keeps the theme
     * it set before loading.
     */
    interface IThemeListener {
        void onThemeLoaded(IPETheme theme);

        void onThemeFailed();
    }
}
