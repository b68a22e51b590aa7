/*
 * Runs one login at a time, keeping its progress in static fields and reporting it through local
 * broadcasts. A perform method builds a LoginRequest, and performLogin stores the state,
 * broadcasts LOGIN_STARTED and calls the authenticate service. onAuthenticated maps the response
 * to a result code and either fails or stores it, then pauses for two-factor or loads the
 * patients. continueLogin then runs the terms, branding and async-task steps in order. A success
 * clears the state and broadcasts LOGIN_SUCCESS, while failLogin clears the state, logs out a
 * stored session and broadcasts LOGIN_ERROR. Asynchronous callbacks compare their response with
 * s_response, so results of a login that already ended or was replaced are dropped.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.WebServiceFactory;
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * Runs a login: the authenticate call, then the post-login steps (two-factor, patients, terms, branding, refresh tasks), and
 * reports its progress with local broadcasts of {@link #LOGIN_EVENT_NOTIFY}.
 */
public final class LoginHelper {
    /**
     * Action of every login event; LoginFragment listens for it.
     */
    public static final String LOGIN_EVENT_NOTIFY = "LoginHelper.LOGIN_EVENT_NOTIFY";
    private static final String EXTRA_EVENT_CODE = "LoginHelper.EXTRA_EVENT_CODE";
    private static final String EXTRA_RESULT_CODE = "LoginHelper.EXTRA_RESULT_CODE";
    /**
     * The LOGIN_SUCCESS intent copies the extras of the broadcast that ends the async tasks, so a
     * deep link put there under this key reaches getDeepLink.
     */
    private static final String EXTRA_DEEP_LINK = "DeepLinkHomeActivity.EXTRA_DEEP_LINK";

    /**
     * Sent by name in EXTRA_EVENT_CODE; UNKNOWN stands for an intent without one.
     */
    public enum LoginEventCode {
        UNKNOWN, LOGIN_STARTED, TWO_FACTOR_REQUIRED, TERMS_REQUIRED, LOGIN_SUCCESS, LOGIN_ERROR
    }

    /**
     * The numeric values travel in the broadcast. They are not contiguous (9 is unused, and 7007
     * and 10000 and up appear), so fromInt searches all constants.
     */
    public enum LoginResultCode {
        UNKNOWN(-1), SUCCESS(1), EXPIRED_TEST_LIBRARY(2), WEBSERVICE_ERROR(3), GENERIC_ERROR(4), MAX_ATTEMPTS_EXCEEDED(5),
        MAX_PASSWORD_RESET_TRIES_REACHED(6), READ_ONLY_SERVER(7), PASSWORD_EXPIRED(8), TERMS_AND_CONDITION_FAILED(10),
        TWO_FACTOR_FAILED(11), PASSWORD_EXPIRED_FAILED(12), USERNAME_PASSWORD_FAILED(13), LOGIN_INACTIVE(14), LOGIN_DELETED(15),
        LOGIN_EXPIRED(16), LOGIN_SERVER_ERROR(17), PROXY_ONLY(18), APP_VERSION_TOO_LOW(19), SECONDARY_LOGIN_INVALID_AUTH_TOKEN(20),
        SECONDARY_LOGIN_PASSWORD_CHANGED(21), MAX_PASSWORD_EXCEEDED_CAN_RESET(22), MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(23),
        NETWORK_NOT_AVAILABLE(24), USER_CANCELED(25), MUST_USE_PASSWORD(7007), SECONDARY_LOGIN_INCORRECT_PASSCODE(10000),
        SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(10001), SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(10002),
        TERMS_AND_CONDITION_LOAD_FAILED(10003), TERMS_AND_CONDITION_DECLINED(10004);

        private final int _value;

        LoginResultCode(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over the constants; a value none of them has maps to UNKNOWN.
         */
        public static LoginResultCode fromInt(int value) {
            for (LoginResultCode code : values()) {
                if (code._value == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }

        /**
         * A null status and any status not listed map to GENERIC_ERROR. The four secondary-login
         * error statuses all collapse to SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
         */
        public static LoginResultCode getCodeForStatus(AuthenticateResponse.LoginStatus status) {
            if (status == null) {
                return GENERIC_ERROR;
            }
            switch (status) {
                case Success:
                    return SUCCESS;
                case Failed:
                    return USERNAME_PASSWORD_FAILED;
                case PasswordExpired:
                    return PASSWORD_EXPIRED;
                case LoginInactive:
                    return LOGIN_INACTIVE;
                case LoginDeleted:
                    return LOGIN_DELETED;
                case LoginExpired:
                    return LOGIN_EXPIRED;
                case ProxyOnly:
                    return PROXY_ONLY;
                case MaxAttemptsExceeded:
                    return MAX_ATTEMPTS_EXCEEDED;
                case AppVersionTooLow:
                    return APP_VERSION_TOO_LOW;
                case LoginServerError:
                    return LOGIN_SERVER_ERROR;
                case SecondaryLoginPasswordChanged:
                    return SECONDARY_LOGIN_PASSWORD_CHANGED;
                case SecondaryLoginUnknownError:
                case SecondaryLoginInvalidAuthToken:
                case SecondaryLoginDeviceInActive:
                case SecondaryLoginDeviceNotFound:
                    return SECONDARY_LOGIN_INVALID_AUTH_TOKEN;
                default:
                    return GENERIC_ERROR;
            }
        }

        /**
         * @return The message to show the user for this result, or null for a success.
         */
        public String getErrorMessage(Context context, OrganizationLogin org) {
            // Without an organization the brand name is empty and the username and password labels
            // use the generic strings.
            String brandName = org == null || org.getMyChartBrandName() == null ? "" : org.getMyChartBrandName();
            String username = org == null ? context.getString(R.string.wp_login_username) : org.getUsernameText(context);
            String password = org == null ? context.getString(R.string.wp_login_password) : org.getPasswordText(context);
            switch (this) {
                case SUCCESS:
                    return null;
                case USERNAME_PASSWORD_FAILED:
                    return context.getString(R.string.wp_login_error_username_password, username, password);
                case PASSWORD_EXPIRED:
                case PASSWORD_EXPIRED_FAILED:
                    return context.getString(R.string.wp_login_error_password_expired, password, brandName);
                case LOGIN_INACTIVE:
                case LOGIN_DELETED:
                case LOGIN_EXPIRED:
                    return context.getString(R.string.wp_login_error_account, brandName);
                case MAX_ATTEMPTS_EXCEEDED:
                case MAX_PASSWORD_RESET_TRIES_REACHED:
                case MAX_PASSWORD_EXCEEDED_CAN_RESET:
                case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET:
                    return context.getString(R.string.wp_login_error_max_attempts);
                case PROXY_ONLY:
                    return context.getString(R.string.wp_login_error_proxy_only);
                case APP_VERSION_TOO_LOW:
                    return context.getString(R.string.wp_login_error_app_version);
                case READ_ONLY_SERVER:
                    return context.getString(R.string.wp_login_error_read_only, brandName);
                case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                case SECONDARY_LOGIN_PASSWORD_CHANGED:
                case SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED:
                case SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED:
                case MUST_USE_PASSWORD:
                    return context.getString(R.string.wp_login_error_secondary_login, username, password);
                case SECONDARY_LOGIN_INCORRECT_PASSCODE:
                    return context.getString(R.string.wp_login_error_incorrect_passcode);
                case TERMS_AND_CONDITION_FAILED:
                case TERMS_AND_CONDITION_LOAD_FAILED:
                case TERMS_AND_CONDITION_DECLINED:
                    return context.getString(R.string.wp_login_error_terms);
                case TWO_FACTOR_FAILED:
                    return context.getString(R.string.wp_login_error_two_factor);
                case NETWORK_NOT_AVAILABLE:
                    return context.getString(R.string.wp_generic_networkerror);
                case USER_CANCELED:
                    // The empty string for USER_CANCELED is how LoginFragment knows to show no
                    // alert.
                    return "";
                default:
                    // Reached by UNKNOWN, EXPIRED_TEST_LIBRARY, WEBSERVICE_ERROR, GENERIC_ERROR
                    // and LOGIN_SERVER_ERROR.
                    return context.getString(R.string.wp_generic_servererror);
            }
        }

        /**
         * @return The title of the error alert for this result, or null to show the message without a title.
         */
        public String getErrorTitle(Context context, OrganizationLogin org) {
            // Only these two results have a title.
            switch (this) {
                case APP_VERSION_TOO_LOW:
                    return context.getString(R.string.wp_login_error_app_version_title);
                case NETWORK_NOT_AVAILABLE:
                    return context.getString(R.string.wp_generic_networkerrortitle);
                default:
                    return null;
            }
        }
    }

    /**
     * State of the login in progress: performLogin sets it and clearState empties it. A non-null
     * s_response means authentication succeeded, and the waiting-step entry points and failLogin
     * check it.
     */
    private static OrganizationLogin s_org;
    private static LoginRequest s_request;
    private static AuthenticateResponse s_response;
    private static TwoFactorInformation s_twoFactorInformation;
    /**
     * Not reset by clearState; each performLogin overwrites it.
     */
    private static boolean s_rememberUsername;

    private LoginHelper() {
    }

    public static void performUsernamePasswordLogin(OrganizationLogin org, String username, String password, boolean rememberUsername) {
        performLogin(org, new LoginRequest(org.getPhonebookEntry(), username, password, LoginRequest.AuthType.PASSWORD, rememberUsername),
                OrganizationLogin.LoginAttemptType.UsernamePassword, rememberUsername);
    }

    /**
     * Logs in with the device token saved when passcode or biometric login was set up.
     */
    public static void performDeviceTokenLogin(OrganizationLogin org, String username, String token, boolean isBiometric) {
        // A device-token login never saves the username.
        performLogin(org, new LoginRequest(org.getPhonebookEntry(), username, token, LoginRequest.AuthType.DEVICE_TOKEN, false),
                isBiometric ? OrganizationLogin.LoginAttemptType.Biometric : OrganizationLogin.LoginAttemptType.Passcode, false);
    }

    /**
     * Logs in with a token handed out by the server (SAML / OAuth / long lived token).
     */
    public static void performTokenLogin(OrganizationLogin org, String username, String token, boolean rememberUsername) {
        performLogin(org, new LoginRequest(org.getPhonebookEntry(), username, token, LoginRequest.AuthType.TOKEN, rememberUsername),
                OrganizationLogin.LoginAttemptType.Token, rememberUsername);
    }

    /**
     * The application context comes from the MyChartRef component, and it is null when that
     * component is not registered.
     */
    private static Context getAppContext() {
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        return myChartRef == null ? null : myChartRef.getAppContext();
    }

    private static void performLogin(OrganizationLogin org, LoginRequest request, OrganizationLogin.LoginAttemptType attemptType, boolean rememberUsername) {
        Context context = getAppContext();
        // Without a context or organization the call returns before LOGIN_STARTED, so no event at
        // all is sent.
        if (context == null || org == null) {
            return;
        }
        s_org = org;
        s_request = request;
        // Clearing the response makes callbacks of any earlier login stale.
        s_response = null;
        s_rememberUsername = rememberUsername;
        org.setLastAttemptType(attemptType);
        sendEvent(context, LoginEventCode.LOGIN_STARTED, null, null);
        // A service failure becomes WEBSERVICE_ERROR, and a response goes to onAuthenticated.
        LoginWebServiceAPI.getApi().performLogin(request, LoginHelper::onAuthenticated, error -> failLogin(LoginResultCode.WEBSERVICE_ERROR)).run();
    }

    private static void onAuthenticated(AuthenticateResponse response) {
        Context context = getAppContext();
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        // s_org is null here when a failure or success already cleared the state.
        if (response == null || context == null || app == null || s_org == null) {
            failLogin(LoginResultCode.GENERIC_ERROR);
            return;
        }
        LoginResultCode code = LoginResultCode.getCodeForStatus(response.getStatus());
        // Refines MAX_ATTEMPTS_EXCEEDED. Example: with reset tries reached it becomes
        // MAX_PASSWORD_RESET_TRIES_REACHED; otherwise it becomes MAX_PASSWORD_EXCEEDED_CAN_RESET
        // when the server allows a redirect to password reset, and stays as it is when not.
        if (code == LoginResultCode.MAX_ATTEMPTS_EXCEEDED && response.isMaxPasswordResetTriesReached()) {
            code = LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED;
        } else if (code == LoginResultCode.MAX_ATTEMPTS_EXCEEDED) {
            code = response.canRedirectToPasswordReset() ? LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET : LoginResultCode.MAX_ATTEMPTS_EXCEEDED;
        }
        // A successful login to a read-only server still fails with READ_ONLY_SERVER.
        if (code == LoginResultCode.SUCCESS && response.isReadOnlyServer()) {
            code = LoginResultCode.READ_ONLY_SERVER;
        }
        AuthenticateResponse.TwoFactorAuthenticationStatus twoFactorStatus = response.getTwoFactorStatus();
        // These three two-factor statuses turn a successful authentication into TWO_FACTOR_FAILED.
        if (code == LoginResultCode.SUCCESS && (twoFactorStatus == AuthenticateResponse.TwoFactorAuthenticationStatus.NoDestinations
                || twoFactorStatus == AuthenticateResponse.TwoFactorAuthenticationStatus.InvalidDestination
                || twoFactorStatus == AuthenticateResponse.TwoFactorAuthenticationStatus.CouldNotObtainLock)) {
            code = LoginResultCode.TWO_FACTOR_FAILED;
        }
        if (code != LoginResultCode.SUCCESS) {
            failLogin(code);
            return;
        }

        // From here on the login counts as stored, so a later failLogin also logs out.
        s_response = response;
        if (StringUtils.isNullOrEmpty(response.getAuthUsername())) {
            // The server's username is used when present, else the one the user typed.
            response.setAuthUsername(s_request.getUsername());
        }
        if (s_rememberUsername) {
            // The username is saved only after a successful authentication.
            s_org.getPhonebookEntry().setSavedUsername(s_request.getUsername());
        }
        SamlSessionManager.setSamlToken(response.getSamlToken());
        // Runs before the two-factor and patient steps, and both of those read the user context
        // from the Application component.
        app.onInitialLoginCompleted(context, response, s_org.getPhonebookEntry(), s_request.getAuthType());
        if (requiresTwoFactor(twoFactorStatus)) {
            loadTwoFactorInformation(context, response);
        } else {
            loadPatients(response, app);
        }
    }

    /**
     * Statuses that need the user to act on a two-factor screen before the login can go on.
     */
    private static boolean requiresTwoFactor(AuthenticateResponse.TwoFactorAuthenticationStatus status) {
        return status == AuthenticateResponse.TwoFactorAuthenticationStatus.CodeSent
                || status == AuthenticateResponse.TwoFactorAuthenticationStatus.MustChooseDestination
                || status == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired;
    }

    /**
     * The login pauses for two-factor authentication: loads this login's {@link TwoFactorInformation}, then asks for the
     * two-factor screen with a {@link LoginEventCode#TWO_FACTOR_REQUIRED} event.
     */
    private static void loadTwoFactorInformation(final Context context, final AuthenticateResponse response) {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        UserContext userContext = applicationAPI == null ? null : applicationAPI.getUserContext();
        // Without a user the two-factor information cannot be loaded, so the login fails.
        if (userContext == null || userContext.getUser() == null) {
            failLogin(LoginResultCode.TWO_FACTOR_FAILED);
            return;
        }
        WebServiceFactory.getInstance().loadTwoFactorInformation(userContext, true)
                .onComplete(information -> {
                    // Dropped when the login ended or restarted while the request ran.
                    if (response != s_response) {
                        return;
                    }
                    s_twoFactorInformation = information;
                    sendEvent(context, LoginEventCode.TWO_FACTOR_REQUIRED, null, null);
                })
                .onError(error -> {
                    // Only the login that made the request is failed.
                    if (response == s_response) {
                        failLogin(LoginResultCode.TWO_FACTOR_FAILED);
                    }
                })
                .run();
    }

    /**
     * @return The screen asked for by a {@link LoginEventCode#TWO_FACTOR_REQUIRED} event: two-factor enrollment when the
     * server requires it, else two-factor authentication (asking only for the code when the server already sent it);
     * null when there is no login waiting for it.
     */
    public static Intent getTwoFactorIntent(Context context) {
        IAuthenticationComponentAPI authenticationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Null when no login is waiting at the two-factor step; LoginFragment then calls
        // onTwoFactorCanceled.
        if (s_response == null || s_twoFactorInformation == null || authenticationAPI == null || applicationAPI == null) {
            return null;
        }
        UserContext userContext = applicationAPI.getUserContext();
        if (s_response.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired) {
            return authenticationAPI.getIntentForTwoFactorEnrollment(context, userContext, s_twoFactorInformation);
        }
        Intent intent = authenticationAPI.getIntentForTwoFactorAuthentication(context, userContext, s_twoFactorInformation);
        if (s_response.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.CodeSent) {
            // The code was already sent, so the workflow extra skips choosing a delivery
            // destination.
            intent.putExtra(TwoFactorAuthenticationActivity.EXTRA_WORKFLOW, TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION.name());
        }
        return intent;
    }

    /**
     * Called once the two-factor screen verified the user's code: the login goes on.
     */
    public static void onTwoFactorCompleted() {
        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        // Does nothing when no authenticated login is pending.
        if (s_response != null && app != null) {
            // The flag is set before the patients load, which continues the login.
            s_response.setTwoFactorSuccessful(true);
            loadPatients(s_response, app);
        }
    }

    /**
     * Called when the user left the two-factor screen without a verified code: the login fails.
     */
    public static void onTwoFactorCanceled() {
        // With no pending login there is nothing to fail, so no second error event is sent.
        if (s_response != null) {
            failLogin(LoginResultCode.TWO_FACTOR_FAILED);
        }
    }

    private static void loadPatients(final AuthenticateResponse response, final IAuthenticationComponentHostingApplication app) {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        UserContext userContext = applicationAPI == null ? null : applicationAPI.getUserContext();
        // Without a user the patient list is treated as missing, and the login goes on with the
        // fallback patient.
        if (userContext == null || userContext.getUser() == null) {
            onPatientsLoaded(response, app, null);
            return;
        }
        // A failed or empty result does not fail the login; it falls back to the single patient
        // built from the response.
        GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext)
                .onComplete(result -> onPatientsLoaded(response, app, result == null ? null : result.getPatientAccesses()))
                .onError(error -> onPatientsLoaded(response, app, null))
                .run();
    }

    private static void onPatientsLoaded(AuthenticateResponse response, IAuthenticationComponentHostingApplication app, List<PatientAccess> patients) {
        // A result for a response other than the current one belongs to an ended login and is
        // ignored.
        if (response != s_response) {
            return;
        }
        if (patients == null || patients.isEmpty()) {
            // Example: a null or empty list becomes a one-element list holding a PatientAccess
            // built from the authenticate response.
            patients = Collections.singletonList(new PatientAccess(response));
        }
        // The patients are stored on the response and given to the hosting application before the
        // remaining steps run.
        response.setPatientAccesses(patients);
        app.onPatientsLoaded(patients);
        continueLogin();
    }

    /**
     * Called once the user accepted the terms and conditions asked for by a {@link LoginEventCode#TERMS_REQUIRED} event.
     */
    public static void onTermsAccepted() {
        // Does nothing when the login already ended, or before authentication succeeded.
        if (s_response != null) {
            s_response.setTermsAndConditionsSuccessful(true);
            continueLogin();
        }
    }

    /**
     * Called when the user declined (or could not load) the terms and conditions: the login fails.
     */
    public static void onTermsDeclined() {
        if (s_response != null) {
            // Also reached when the terms screen could not be shown.
            failLogin(LoginResultCode.TERMS_AND_CONDITION_DECLINED);
        }
    }

    /**
     * Each call runs the first unfinished step (terms, then branding, then the async tasks) and
     * returns. The end of a step calls it again, so the steps run in that order. Example: after
     * terms are accepted the branding step starts, its broadcast re-enters here, and the
     * async-task step runs last.
     */
    private static void continueLogin() {
        final Context context = getAppContext();
        final IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        // Captured once, so the broadcast handlers below act on this response.
        final AuthenticateResponse response = s_response;
        if (context == null || app == null || response == null) {
            failLogin(LoginResultCode.GENERIC_ERROR);
            return;
        }
        // The login pauses here; LoginFragment shows the terms, and onTermsAccepted sets the flag
        // and calls back in.
        if (response.getShowTerms() != AuthenticateResponse.TermsStatus.DoNotShow && !response.isTermsAndConditionsSuccessful()) {
            sendEvent(context, LoginEventCode.TERMS_REQUIRED, null, null);
        } else if (!response.isBrandingSettingsLoadedDone()) {
            // The receiver is registered before the tasks start so their finishing broadcast
            // cannot be missed.
            waitForBroadcast(context, "brandingSettingsTasksFinished", intent -> {
                response.setBrandingSettingsLoadedDone(true);
                continueLogin();
            });
            app.performLoadingBrandingTasks(context);
        } else if (!response.isMyChartRefAsyncLoginDone()) {
            waitForBroadcast(context, "mychartRefTasksFinished", intent -> {
                // A missing flag reads as false, so the login fails.
                if (!intent.getBooleanExtra("mychartRefTasksComplete", false)) {
                    failLogin(LoginResultCode.GENERIC_ERROR);
                    return;
                }
                response.setMyChartRefAsyncLoginDone(true);
                // The state is cleared before the success event, so late callbacks of this login
                // are ignored. The event carries the finishing intent's extras.
                clearState();
                sendEvent(context, LoginEventCode.LOGIN_SUCCESS, null, intent);
            });
            app.performAsyncLoginTasks(context);
        }
    }

    private interface IBroadcastHandler {
        void onReceive(Intent intent);
    }

    /**
     * One-shot wait: the receiver unregisters itself on its first broadcast, so each step's
     * handler runs at most once per registration.
     */
    private static void waitForBroadcast(Context context, String action, final IBroadcastHandler handler) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                manager.unregisterReceiver(this);
                handler.onReceive(intent);
            }
        }, new IntentFilter(action));
    }

    private static void clearState() {
        s_org = null;
        s_request = null;
        s_response = null;
        s_twoFactorInformation = null;
    }

    /**
     * Fails the login; once the login was stored in the session, the session ends as it does on logout.
     */
    private static void failLogin(LoginResultCode code) {
        // Checked before clearState erases the response, because only an authenticated login has a
        // session to end.
        boolean sessionStored = s_response != null;
        clearState();
        Context context = getAppContext();
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (sessionStored && context != null && applicationAPI != null) {
            applicationAPI.logOut(context);
        }
        // Without a context no error event can be sent.
        if (context != null) {
            sendEvent(context, LoginEventCode.LOGIN_ERROR, code, null);
        }
    }

    /**
     * The extras are copied first, so the event and result codes put afterwards replace any
     * same-named keys they carry.
     */
    private static void sendEvent(Context context, LoginEventCode eventCode, LoginResultCode resultCode, Intent extras) {
        Intent intent = new Intent(LOGIN_EVENT_NOTIFY);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_EVENT_CODE, eventCode.name());
        if (resultCode != null) {
            intent.putExtra(EXTRA_RESULT_CODE, resultCode.getValue());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static LoginEventCode getEventCode(Intent intent) {
        String name = intent.getStringExtra(EXTRA_EVENT_CODE);
        // A missing name gives UNKNOWN; valueOf throws IllegalArgumentException for a name that is
        // not one of the constants.
        return name == null ? LoginEventCode.UNKNOWN : LoginEventCode.valueOf(name);
    }

    public static LoginResultCode getResultCode(Intent intent) {
        // A missing result extra reads as -1, which fromInt maps to UNKNOWN.
        return LoginResultCode.fromInt(intent.getIntExtra(EXTRA_RESULT_CODE, LoginResultCode.UNKNOWN.getValue()));
    }

    /**
     * @return The deep link to open after a successful login, or null.
     */
    public static IDeepLink getDeepLink(Intent intent) {
        Bundle extras = intent.getExtras();
        // A value of any other type also gives null.
        Object deepLink = extras == null ? null : extras.get(EXTRA_DEEP_LINK);
        return deepLink instanceof IDeepLink ? (IDeepLink) deepLink : null;
    }

    /**
     * Gives a login page feature that lacks them a name (its target) and an icon matching its kind of link.
     */
    public static LoginFeature populateMissingInfo(Context context, LoginFeature feature) {
        // Only the name of a feature that has a native app target is filled.
        if (StringUtils.isNullOrEmpty(feature.getName()) && feature.getNativeAppUriTarget() != null) {
            feature.setName(feature.getNativeAppUriTarget());
        }
        // Only a feature with neither icon gets the default. Mail and SMS links get the messages
        // icon, and every other kind gets the question-mark icon.
        if (feature.getIcon(context) == null && feature.getIcon() == null) {
            LoginFeature.AppUriType type = feature.getAppUriType();
            int icon = type == LoginFeature.AppUriType.Mail || type == LoginFeature.AppUriType.SMS
                    ? R.drawable.wp_now_icon_messages : R.drawable.wp_circle_with_question_mark;
            feature.setIcon(new LocalImageDataSource(context, icon));
        }
        return feature;
    }
}
