package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.biometric.BiometricPrompt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.deeplink.DeepLinkExecutor;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.general.BrandingLoader;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.pushnotifications.PushNotificationDetails;
import epic.mychart.android.library.springboard.DeepLinkHomeActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.IdleTimerHelper;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for handling the common tasks that occur between logins.
 */
public final class PreloginTasks {

    /**
     * Loads the home page menus if needed, then the refresh tasks.
     * @param context The context being referenced.
     */
    public static void loadMenusIfAvailable(final Context context) {
        loadMenus(context);
    }

    /**
     * Runs the post-login tasks (menus, refresh tasks, deep link); ends with the "mychartRefTasksFinished" broadcast.
     */
    public static void performAsyncLoginTasks(final Context context) {
        loadMenusIfAvailable(context);
    }

    /**
     * Loads the branding of the logged in user; ends with the "brandingSettingsTasksFinished" broadcast.
     */
    public static void performLoadingBrandingTasks(final Context context) {
        loadBranding(context);
    }

    /**
     * Loads the refresh tasks or menus for this user.
     * @param context The context being referenced.
     */
    private static void loadMenus(final Context context) {
        // With no current server there is nothing to ask about, so menus are treated as not
        // needed.
        boolean isMenuUrlPresent;
        if (Session.getServer() != null) {
            isMenuUrlPresent = Session.getServer().isLoadHomepageMenus();
        } else {
            isMenuUrlPresent = false;
        }

        boolean isRedirected = MyChartManager.isSelfSubmittedApp();
        UserContext userContext = Session.getUserContext();
        // The home page component may be absent, in which case menus count as inactive.
        IHomePageComponentAPI menuAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        boolean isMenuActive = (menuAPI != null && menuAPI.getHomePageAccessResult(userContext) == ComponentAccessResult.ACCESS_ALLOWED);

        // Menus are only loaded for self-submitted apps with home page access and menus to load
        boolean isLiveMenuNeeded = isRedirected && isMenuActive && isMenuUrlPresent;

        // Every branch ends in a "mychartRefTasksFinished" broadcast: failures send it directly,
        // success goes on through the refresh tasks and then the deep link.
        if (isLiveMenuNeeded) {
            // Continue and fetch Menus
            MenusLiveModel menusLiveModel = new MenusLiveModel() {
                @Override
                public void onMenuLoadFailed() {
                    // A menu failure skips the refresh tasks entirely and reports the whole
                    // sequence as failed.
                    notifyRefTasksFailed(context);
                }

                @Override
                public void onMenuLoadSucceeded() {
                    loadRefTasks(context);
                }
            };

            menusLiveModel.getMenus(context, userContext);
        } else {
            // No menus needed, continue with the refresh tasks
            loadRefTasks(context);

        }
    }

    /**
     * Loads the refresh tasks for this user.
     * @param context The context being referenced.
     */
    private static void loadRefTasks(final Context context) {
        // The refresh tasks are run for the current server's org id.
        String orgId = Session.getServer().getOrgId();
        CustomAsyncTask<String> refTasks = new CustomAsyncTask<String>(new ResultCallback<String>() {

            @Override
            public void onSuccess(String refTasksInfo) {
                // The returned text is not read; only the fact that the call succeeded moves the
                // sequence on to the deep link.
                runDeepLinkAndNotify(context);
            }

            @Override
            public void onFailure(ServiceError serviceError) {
                notifyRefTasksFailed(context);
            }
        });
        refTasks.executeForOrganization(orgId);
    }

    /**
     * Runs the appropriate deep link, sends broadcast on completion.
     * @param context The context being referenced.
     */
    static void runDeepLinkAndNotify(final Context context) {
        // The completion broadcast is sent only from this listener, so the sequence finishes only
        // once the listener is called.
        DeepLinkExecutor.DeepLinkListener deepLinkListener = new DeepLinkExecutor.DeepLinkListener() {
            @Override
            public void onDeepLinkExecuted(PushNotificationDetails pushNotificationDetails, IDeepLink initialDeepLink) {
                notifyRefTasksComplete(context, initialDeepLink);
            }
        };
        executeDeepLink(context, deepLinkListener);
    }

    /**
     * Executes the deep link navigation.
     * @param context The context.
     * @param deepLinkListener A callback for after deep link execution.
     */
    static void executeDeepLink(Context context, DeepLinkExecutor.DeepLinkListener deepLinkListener) {
        PushNotificationDetails pushDetails = null;
        // The listener is handed to DeepLinkHandler, which may call it itself for the results
        // excluded below.
        WPAPIDeepLinkExecuteResult result = epic.mychart.android.library.general.DeepLinkHandler.executeWithPushDetails(context, deepLinkListener);
        // For any result other than success or pending, the listener is called here at once, so
        // the completion broadcast still goes out when no deep link runs.
        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess
            && result != WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData
            && deepLinkListener != null) {
            // No push details are passed on this path; pushDetails is always null here.
            deepLinkListener.onDeepLinkExecuted(pushDetails, epic.mychart.android.library.general.DeepLinkHandler.currentDeepLink);
        }

    }

    /**
     * Sends a broadcast when we're done making the refresh tasks calls.
     * @param context The context being referenced.
     * @param initialDeepLink Deep link navigated on successful load of all web tasks
     */
    static void notifyRefTasksComplete(Context context, IDeepLink initialDeepLink) {
        sendRefTasksComplete(context, initialDeepLink);
    }

    /**
     * Sends a broadcast when the refresh tasks failed.
     * @param context The context being referenced.
     */
    static void notifyRefTasksFailed(Context context) {
        sendRefTasksFailed(context);
    }

    /**
     * Sends a broadcast letting MyChart know that the refresh tasks finished successfully.
     * @param context The context being referenced.
     * @param initialDeepLink Deep link navigated on successful load of all web tasks
     */
    private static void sendRefTasksComplete(final Context context, IDeepLink initialDeepLink) {
        // Success and failure share the "mychartRefTasksFinished" action; receivers tell them
        // apart by the boolean "mychartRefTasksComplete" extra.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        Intent restartRequestIntent = new Intent();
        restartRequestIntent.setAction("mychartRefTasksFinished");
        restartRequestIntent.putExtra("mychartRefTasksComplete", true);
        // Only the success broadcast carries the deep link extra, and it may be null when no deep
        // link was set.
        restartRequestIntent.putExtra(DeepLinkHomeActivity.EXTRA_DEEP_LINK, initialDeepLink);
        mgr.sendBroadcast(restartRequestIntent);
    }

    /**
     * Sends a broadcast letting MyChart know that the refresh tasks failed.
     * @param context The context being referenced.
     */
    private static void sendRefTasksFailed(final Context context) {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        Intent restartRequestIntent = new Intent();
        restartRequestIntent.setAction("mychartRefTasksFinished");
        restartRequestIntent.putExtra("mychartRefTasksComplete", false);
        mgr.sendBroadcast(restartRequestIntent);
    }

    /**
     * Sends a broadcast letting MyChart know that the branding settings loading did complete.
     * @param context The context being referenced.
     */
    static void notifyBrandingFinished(Context context) {
        sendBrandingFinished(context);
    }

    /**
     * Sends a broadcast letting MyChart know that the branding settings loading is complete.
     * @param context The context being referenced.
     */
    private static void sendBrandingFinished(final Context context) {
        // Sent with no extras, whether branding was loaded, skipped or failed, so receivers cannot
        // tell these outcomes apart.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        Intent brandingRequestIntent = new Intent();
        brandingRequestIntent.setAction("brandingSettingsTasksFinished");
        mgr.sendBroadcast(brandingRequestIntent);
    }

    /**
     * Checks if branding settings should be loaded.  If so, loads them and caches.
     * @param context The context being referenced.
     */
    public static void loadBranding(final Context context) {
        // Branding that is already loaded for the current server is not fetched again.
        if (Session.getServer() != null && Session.getServer().getBrandingConfiguration() != null &&
                Session.getServer().getBrandingConfiguration().isLoaded()) {
            sendBrandingFinished(context);
            return;
        } else if (Session.getUser() == null) {
            sendBrandingFinished(context);
            return;
        }

        final String brandingUrl = Session.getUser().getMyChartBrandingConfigurationUrl();

        // A null or empty branding URL means nothing to load; the finished broadcast is still
        // sent.
        if (StringUtils.isNullOrEmpty(brandingUrl)) {
            sendBrandingFinished(context);
            return;
        }

        BrandingLoader.load(brandingUrl, Session.isFeatureAvailable(AuthenticateResponse.Available2020Features.BRANDING_PATHS_LOOKUP),
                LocaleUtil.getCurrentLocaleCode(), false, new BrandingLoader.BrandingListener() {
            @Override
            public void onBrandingLoaded(MyChartBrandingConfiguration config) {
                // The session's server may have been cleared while loading; the result is then
                // dropped, but listeners are still notified.
                if (Session.getServer() == null) {
                    // Continue regardless of the outcome / failure
                    notifyBrandingFinished(context);
                    return;
                }
                Session.getServer().setBrandingConfiguration(config);

                // Continue regardless of the outcome / failure
                notifyBrandingFinished(context);
            }

            @Override
            public void onBrandingFailed() {
                if (Session.getServer() == null) {
                    notifyBrandingFinished(context);
                    return;
                }
                // failed to load, set defaults
                MyChartBrandingConfiguration defaultConfig = new MyChartBrandingConfiguration(brandingUrl, LocaleUtil.getCurrentLocaleCode(), null, null);
                Session.getServer().setBrandingConfiguration(defaultConfig);
                notifyBrandingFinished(context);
            }
        });
    }

    /**
     * Update the stored Interconnect URL with the updated webservices URL.
     */
    public static void updateInterconnectUrl() {
        // Call this after the web services URL changes so Interconnect requests use the new
        // address.
        String webservicesUrl = MyChartManager.getUrlForWebServices();
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, webservicesUrl);
    }
    
    /**
     * Makes a call to accept the terms and conditions.
     * @param listener A callback to notify when the call is complete.
     * @return The async task that was started.
     */
    static AsyncTask acceptTerms(AcceptTermsListener listener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new TermsAcceptCallback(listener));
        task.executeWebMethod("acceptTermsConditions", -1);
        return task;
    }
    
    /**
     * Fetches terms and conditions text.
     * @param isProxyDisclaimer Whether we should fetch the proxy disclaimer or terms and conditions.
     * @param listener A callback to notify when the text is loaded.
     * @return The async task that was started.
     */
    static AsyncTask fetchTermsConditions(boolean isProxyDisclaimer, TermsConditionsListener listener) {
        CustomAsyncTask<TermsConditions> task = new CustomAsyncTask<>(new TermsLoadCallback(listener));
        String[] params = null;
        // The locale is sent only when required, and only then is the 2011 namespace used;
        // otherwise the call is made with null params.
        if (LocaleUtil.shouldSendLocale()) {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            params = new String[] { LocaleUtil.getCurrentLocaleCode() };
        }
        String webMethod = "termsConditions";
        // The proxy disclaimer is parsed into the same TermsConditions type; only the web method
        // name differs.
        if (isProxyDisclaimer)
            webMethod = "proxyDisclaimer";
        task.executeWebMethodForObject(webMethod, params, TermsConditions.class, "string", -1);
        return task;
    }
    
    /**
     * Clears cached data from a previous login sequence and sets the Session data for user access.
     * @param context The context being referenced.
     * @return {@code true} if the user session was activated, {@code false} otherwise.
     */
    public static boolean activateUserSession(Context context) {
        // With no user nothing is reset and the idle timers are not started.
        if (Session.getUser() == null) {
            return false;
        }

        // Account settings and web app state are reset only for users not restricted to proxy
        // subject access.
        if (!Session.getUser().isRestrictedToProxySubjectAccess()) {
            AccountSettingsHelper.reset(context, false, null);

            WebAppHelper.resetForUser(context, Session.getLocalUserIndex());
        }

        Session.getUser().setProxySubject(true);

        // Start the idle timers
        IdleTimer.start();
        // Idle timers are started only when the session is actually activated.
        IdleTimerHelper.schedule();
        return true;
    }
    
    interface AcceptTermsListener {
        void onSucceeded();
        void onFailed();
    }
    
    interface TermsConditionsListener {
        void onTermsLoaded(TermsConditions termsConditions);
        void onFailed();
    }
    
    /**
     * Callback for when the system responds to accepting the terms and conditions.
     */
    private static class TermsAcceptCallback implements ResultCallback<String> {
        private AcceptTermsListener listener;
        
        public TermsAcceptCallback(AcceptTermsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String result) {
            // Success requires the response to contain ">true<"; any other body is reported as a
            // failure.
            if (result.contains(">true<") && listener != null) {
                listener.onSucceeded();
            } else if (listener != null) {
                listener.onFailed();
            }
            
        }

        @Override
        public void onFailure(ServiceError error) {
            // The listener may be null, so each callback checks it before calling it.
            if (listener != null)
                listener.onFailed();
        }
    }
    
    /**
     * Callback for when the system responds to loading the terms and conditions.
     */
    private static class TermsLoadCallback implements ResultCallback<TermsConditions> {
        private TermsConditionsListener listener;
        
        public TermsLoadCallback(TermsConditionsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(TermsConditions result) {
            // A null result or empty text is treated as a failed load, not passed on.
            if (result == null || StringHelper.isEmpty(result.getText())) {
                if (listener != null)
                    listener.onFailed();
                
                return;
            }
            
            if (listener != null) {
                listener.onTermsLoaded(result);
            }
        }

        @Override
        public void onFailure(ServiceError error) {
            if (listener != null)
                listener.onFailed();
        }
    }

    /**
     * Checks a passcode against the one stored for the branded server's org. Returns credentials
     * on a match; otherwise it reports a result with RESULT_CANCELED through the listener and
     * returns null. Throws AssertionError in an app with no branded server. passcode must not be
     * null.
     */
    public static BiometricCredentials passcodeLogin(final IWPOnLoginListener listener, String passcode, final int requestCode){
        final Context context = listener.getContext();
        WebServer webServer = WebServer.getBrandedServer(context);
        if (webServer == null) {
            throw new AssertionError("The method libraryPasscodeLogin must be called in a branded app.");
        }
        final String orgId = webServer.getOrgId();
        final String username = DeviceStore.getUsername(orgId);

        Intent result;
        // Check if secondary login is disabled.
        if (webServer.isSecondaryLoginDisabled() || !DeviceStore.hasPasscode(orgId) || StringHelper.isEmpty(username)) {
            result = createLoginResultIntent(LoginHelper.LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN);
            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, result, null);
            return null;
        }

        // The passcode must be exactly 4 characters and is compared ignoring case.
        if (passcode.length() == 4 && StringHelper.equalsIgnoreCaseNullable(passcode, DeviceStore.getPasscode(orgId))) {
            // A correct entry clears the per-org failed-attempt counter.
            DeviceStore.setPasscodeAttempts(0, orgId);

            BiometricCredentials credentials = new BiometricCredentials() {
                @Override
                public String getUsername() {
                    return username;
                }

                @Override
                public String getToken() {
                    // The token is read from the device store each time getToken is called, not
                    // when the credentials are created.
                    return DeviceStore.getToken(orgId);
                }
            };

            return credentials;
        } else {
            CustomStrings.reload(orgId);
            // The counter is kept per org; e.g. with 4 failures stored, the next wrong entry makes
            // 5, which disables passcode login and resets the stored passcode.
            int attempts = DeviceStore.getPasscodeAttempts(orgId) + 1;
            DeviceStore.setPasscodeAttempts(attempts, orgId);
            if (attempts == 5) {
                result = createLoginResultIntent(LoginHelper.LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED);
                DeviceStore.resetPasscode(context, orgId);
            } else {
                result = createLoginResultIntent(LoginHelper.LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE);
            }
            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, result, null);
            return null;
        }
    }

    /**
     * Shows the biometric prompt for the branded server's org. On success tokenListener receives
     * credentials; on max attempts or cancel the login listener gets a RESULT_CANCELED result and
     * tokenListener receives null. Throws AssertionError in an app with no branded server.
     */
    public static void biometricLogin(final IWPOnLoginListener listener, final int requestCode, final BiometricTokenListener tokenListener) {
        final Context context = listener.getContext();
        WebServer webServer = WebServer.getBrandedServer(context);
        if (webServer == null) {
            throw new AssertionError("The method libraryBiometricLogin must be called in a branded app.");
        }
        final String orgId = webServer.getOrgId();
        final String username = DeviceStore.getUsername(orgId);
        Intent result;
        // Check if secondary login is disabled.
        if (webServer.isSecondaryLoginDisabled() || !DeviceStore.isBiometricEnabled(orgId) || StringHelper.isEmpty(username)) {
            result = createLoginResultIntent(LoginHelper.LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED);
            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, result, null);
            return;
        }

        BiometricUtils.IOnBiometricLogin onBiometricLogin = new BiometricUtils.IOnBiometricLogin() {
            @Override
            public void onSuccess(final BiometricPrompt.AuthenticationResult authResult) {
                // The token is decrypted on each getToken call, using the cipher from the
                // authenticated prompt result.
                tokenListener.OnDeviceToken(new BiometricCredentials() {
                    @Override
                    public String getToken() {
                        // Without a crypto object the token cannot be decrypted
                        if (authResult.getCryptoObject() == null) {
                            return null;
                        }
                        return DeviceStore.decryptBiometricToken(orgId, authResult.getCryptoObject().getCipher());
                    }

                    @Override
                    public String getUsername() {
                        return username;
                    }
                });
            }

            @Override
            public void onMaxAttempts() {
                // Too many failed attempts turn biometrics off for this org before the result is
                // reported.
                DeviceStore.disableBiometrics(context, orgId);
                Intent result = createLoginResultIntent(LoginHelper.LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, result, null);
                tokenListener.OnDeviceToken(null);
            }

            @Override
            public void onCancel() {
                Intent result = createLoginResultIntent(LoginHelper.LoginResultCode.USER_CANCELED);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, result, null);
                tokenListener.OnDeviceToken(null);
            }
        };

        // The prompt is hosted by the listener's fragment when there is one, otherwise by its
        // fragment activity.
        if (listener.getFragment() != null) {
            BiometricUtils.showBiometricPrompt(listener.getFragment(), context.getString(R.string.app_name), onBiometricLogin, orgId);
        } else {
            BiometricUtils.showBiometricPrompt(listener.getFragmentActivity(), context.getString(R.string.app_name), onBiometricLogin, orgId);
        }
    }

    public static Intent createLoginResultIntent(LoginHelper.LoginResultCode loginResultCode) {
        Intent loginResultIntent = new Intent();
        // Readers of the login result must look up the code under this same key.
        loginResultIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", loginResultCode.getValue());
        return loginResultIntent;
    }

    public interface BiometricTokenListener {
        void OnDeviceToken(BiometricCredentials credentials);
    }

    public interface BiometricCredentials {
        String getUsername();
        String getToken();
    }
    
    /**
     * Affiliates the branding with the web server chosen by the user during login.
     */
    public static void setAffiliateBranding() {
        // The call runs for its side effect only; both success and failure are ignored.
        CustomAsyncTask<String> setAffiliateBranding = new CustomAsyncTask<String>
                (new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) { /*Completion of task is ignored. */ }
                    @Override
                    public void onFailure(ServiceError error) { /* Failure to set affiliate branding does not need an error message. */ }
                });

        try {
            // Build request
            SoapRequestBuilder request = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
            request.startDocument();
            request.startElement("SetAffiliateBrandingWebsiteRequest");
            request.addElement("WebsiteName", Session.getWebsiteName());
            request.endElement("SetAffiliateBrandingWebsiteRequest");
            request.endDocument();

            // Execute model
            String requestString = request.toString();
            setAffiliateBranding.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            setAffiliateBranding.executeWebMethodWithBody("setaffiliatebranding", requestString);
        } catch (Exception e) {
            // Failures are ignored
        }
    }

    /**
     * Saves data that should carry over between login attempts
     */
    public static void saveWebServerSettings(final Context context, final WebServer server) {
        // A null server leaves the session unchanged.
        if (server == null) {
            return;
        }
        // Keep these values in the session under separate keys so they carry over between login attempts.
        Session.putValue("keep_defaultcolor", server.getDefaultColor());
        Session.putValue("keep_mychartbrandname", server.getMyChartBrandName());
        Session.putValue("keep_websitename", server.getWebsiteName());
        Session.putValue("keep_secondarylogindisabled", server.isSecondaryLoginDisabled());

        // The server is saved to the session first and then set as the organization in the context
        // provider.
        Session.saveServer(context, server);
        //Save server to ContextProvider
        ContextProvider.getInstance().setOrganization(server);
    }

    /**
     * Saves user and organization to the context provider.
     * @param org login organization
     * @param usersRef reference to users that need to be set within the context provider
     */
    public static void updateContextProviders(IPEOrganization org, IPEUser usersRef) {
        // A null org changes nothing. A null user still sets the org, but leaves the users and the
        // Now state untouched.
        if (org == null)
            return;
        ContextProvider.getInstance().setOrganization(org);

        if (usersRef == null) {
            return;
        }

        List<IPEUser> usersList = new ArrayList<>();
        // Only the single given user is passed for this org.
        usersList.add(usersRef);
        ContextProvider.getInstance().setUsers(org, usersList);

        IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (nowAPI != null) {
            // Setting a user also resets the Now state and hides it.
            nowAPI.resetNowState();
            nowAPI.setNowVisible(false);
        }
    }
}
