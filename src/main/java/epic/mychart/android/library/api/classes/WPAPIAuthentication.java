package epic.mychart.android.library.api.classes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.prelogin.PreloginTasks;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.DeviceStore;

/**
 * Utility class used to provide programmatic access to authentication.
 */
public final class WPAPIAuthentication {
    /**
     * A ResultCode for use with startActivityForResult().
     */
    public static int WP_RESULT_CONTINUE_LOGIN = 10000;

    /** Receiver for listening to login results */
    private static BroadcastReceiver loginResultReceiver;

    /** Listener to call onLogout */
    private static IWPOnLogoutListener logoutListener;

    /**
     * This class is purely static.  Do not allow it to be instantiated.
     */
    private WPAPIAuthentication() {
    }

    /**
     * Returns the registered login result receiver
     */
    static BroadcastReceiver getLoginResultReceiver() {
        // Package-private, so only classes in this package can read the current receiver.
        return loginResultReceiver;
    }

    /**
     * Sets the receiver to ensure that it persists
     * @param receiver The receiver to set
     */
    static void setLoginResultReceiver(@Nullable BroadcastReceiver receiver) {
        // Package-private; null clears the static reference without unregistering the receiver.
        loginResultReceiver = receiver;
    }

    // region Login methods

    /**
     * Begins listening to login results by registering a broadcast receiver and
     * reporting the results to listener
     *
     * @param listener
     *            The listener to receive the broadcast and call onActivityResult() to report success or failure
     * @param requestCode
     *            The request number used to associate the success/failure with a source call
     */
    static void startLoginResultListening(@NonNull final IWPOnLoginListener listener, final int requestCode) {
        // This replaces any previously registered receiver, the same as every login method.
        registerLoginResultReceiver(listener, requestCode);
    }

    /**
     * Returns the login result provided by the login activity. Only use if
     * you also provide onActivityResult() and received a result code of
     * Activity.RESULT_OK from LoginActivity.
     *
     * @param intent
     *            The intent passed to onActivityResult() by the host activity when
     *            LoginActivity returns
     * @return WPAPILoginResult representation of the raw login result provided
     *         by LoginActivity
     */
    public static @NonNull WPAPILoginResult getLoginResult(@NonNull Intent intent) {
        // A missing extra becomes -1 before fromInt is applied. The key must match the one the
        // login receiver writes.
        return WPAPILoginResult.getLoginResult(LoginHelper.LoginResultCode.fromInt(intent.getIntExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", -1)));
    }

    // region Logout methods

    /**
     * Returns the previously set IWPOnLogoutListener
     * @return the IWPOnLogoutListener set for this app.
     */
    public static @Nullable IWPOnLogoutListener getOnLogoutListener() {
        return logoutListener;
    }

    /**
     * Checks if the saml Logout has completed.
     * @return whether saml logout is complete.
     */
    public static boolean isSAMLLogoutComplete() {
        return ActivityUtil.isSamlLogoutComplete();
    }

    /**
     * Log out of the current session
     *
     * @param context
     *            activity from which host activity is calling
     */
    public static void logout(@NonNull Activity context) {
        ActivityUtil.logoutUser(context, false, false);
    }

    /**
     * Removes the currently set IWPOnLogoutListener
     */
    public static void removeOnLogoutListener() {
        // Only clears the static reference; any logout already under way keeps whatever listener
        // it read.
        logoutListener = null;
    }
    
    /**
     * Sets the logout listener for this app.
     * @param logoutListener
     * A listener that is called when logout occurs
     */
    public static void setOnLogoutListener(@NonNull final IWPOnLogoutListener logoutListener) {
        WPAPIAuthentication.logoutListener = logoutListener;
    }

    // endregion

    /**
     * Returns the username for the secondary login, or an empty string if
     * neither passcode nor biometric login is enabled.
     *
     * @param context
     *            context from which host activity is calling
     * @return user name
     */
    public static @Nullable String getUsernameForSecondaryLogin(@NonNull Context context) {
        WebServer server = WebServer.createBrandedServer(context);
        // Returns "" rather than null when neither passcode nor biometric login is enabled.
        return (isPasscodeEnabled(context) || isBiometricEnabled(context)) ? DeviceStore.getUsername(server.getOrgId()) : "";
    }

    /**
     * Checks if biometric login is enabled for the primary server
     *
     * @param context
     *            context from which host activity is calling
     * @return true if biometric login is enabled
     */
    public static boolean isBiometricEnabled(@NonNull Context context) {
        // A new branded server is created on each call.
        return AccountSettingsHelper.isBiometricEnabled(context, WebServer.createBrandedServer(context));
    }

    /**
     * Checks if passcode login is enabled for the current instance
     *
     * @param context
     *            context from which host activity is calling
     * @return true if passcode login is enabled
     */
    public static boolean isPasscodeEnabled(@NonNull Context context) {
        return AccountSettingsHelper.isPasscodeEnabled(WebServer.createBrandedServer(context));
    }

    /**
     * Initiates a "silent" login with the credentials provided. This method will
     * retrieve the login results and pass them forward to the hosting
     * application via standard results from onActivityResult().
     *
     * @param listener The listener to call back with the return value of method(login result)
     * @param username Username to authenticate with and use for login
     * @param password Password to authenticate with
     * @param requestCode If you use startActivityForResult you can provide a request code to distinguish different onLogin listeners
     */
    public static void login(@NonNull final IWPOnLoginListener listener, @NonNull String username, @NonNull String password, final int requestCode) {
        // The receiver is registered before the login starts so the result broadcast cannot arrive
        // unheard. It also replaces any earlier receiver, whose listener then gets no result.
        registerLoginResultReceiver(listener, requestCode);

        // Call the login service
        WebServer server = WebServer.createBrandedServer(listener.getContext());
        OrganizationLogin login = OrganizationLogin.getSelfSubmittedInstance(server);
        LoginHelper.performUsernamePasswordLogin(login, username, password, false);
    }

    /**
     * Initiates a login with a passcode. If the passcode is verified,
     * login will be attempted using the deviceToken and username
     * corresponding to that passcode.
     * The success or failure will be provided via the forwarded
     * onActivityResult call.
     *
     * @param listener The listener to call back with the return value of method(login result)
     * @param passcode The user's passcode
     * @param requestCode If you use startActivityForResult you can provide a request code to distinguish different onLogin listeners
     */
    public static void loginWithPasscode(@NonNull final IWPOnLoginListener listener, @NonNull String passcode, final int requestCode) {
        // Verify the passcode
        final PreloginTasks.BiometricCredentials credentials = PreloginTasks.passcodeLogin(listener, passcode, requestCode);
        // Null credentials end the call here, with no receiver registered and no login started.
        if (credentials == null) {
            return;
        }

        // Passcode and credentials verified, so log in with device token
        registerLoginResultReceiver(listener, requestCode);

        WebServer server = WebServer.createBrandedServer(listener.getContext());
        OrganizationLogin login = OrganizationLogin.getSelfSubmittedInstance(server);
        // Logs in with the username and token from the verified passcode, not with the passcode
        // itself.
        LoginHelper.performDeviceTokenLogin(login, credentials.getUsername(), credentials.getToken(), false);
    }

    /**
     * Performs a login using a long lived token.
     *
     * @param listener The listener to call back with the return value of method(login result)
     * @param username Username to authenticate with and use for login
     * @param token token to authenticate with
     * @param requestCode If you use startActivityForResult you can provide a request code to distinguish different onLogin listeners
     */
    public static void loginWithToken(@NonNull final IWPOnLoginListener listener, @NonNull String username, @NonNull String token, final int requestCode) {
        // Registered before the login starts, for the same reason as in login.
        registerLoginResultReceiver(listener, requestCode);

        WebServer server = WebServer.createBrandedServer(listener.getContext());
        OrganizationLogin login = OrganizationLogin.getSelfSubmittedInstance(server);
        LoginHelper.performTokenLogin(login, username, token, false);
    }

    /**
     * Initiates a login with biometric authentication
     *
     * @param listener The listener to call back with the return value of method(login result)
     * @param requestCode If you use startActivityForResult you can provide a request code to distinguish different onLogin listeners
     */
    @TargetApi(23)
    public static void loginWithBiometric(@NonNull final IWPOnLoginListener listener, final int requestCode) {
        // The login result receiver is registered only once credentials arrive; null credentials
        // end the flow with no login started.
        PreloginTasks.biometricLogin(listener, requestCode, new PreloginTasks.BiometricTokenListener() {
            @Override
            public void OnDeviceToken(PreloginTasks.BiometricCredentials credentials) {
                if (credentials == null) {
                    return;
                }

                // Credentials verified, so log in with device token
                startLoginResultListening(listener, requestCode);

                WebServer server = WebServer.createBrandedServer(listener.getContext());
                OrganizationLogin login = OrganizationLogin.getSelfSubmittedInstance(server);
                LoginHelper.performDeviceTokenLogin(login, credentials.getUsername(), credentials.getToken(), true);
            }
        });
    }

    // endregion

    // region Helper methods

    /**
     * Generates a LoginActivity intent
     *
     * @return The login intent.  This intent will launch the LoginActivity
     */
    public static @NonNull Intent makeLoginIntent(@NonNull Context context) {
        // A plain intent with no extras; LoginActivity reports its result through
        // onActivityResult.
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Registers the BroadcastReceiver for listening to log results
     * @param listener The listener to call back with the return value of method(login result)
     */
    private static void registerLoginResultReceiver(final IWPOnLoginListener listener, final int requestCode) {
        // The broadcast manager comes from the listener's context, so the listener must return a
        // usable context.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(listener.getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginHelper.LOGIN_EVENT_NOTIFY);

        // Only one receiver exists at a time. Replacing it means a pending earlier listener never
        // hears its result.
        if (loginResultReceiver != null) {
            broadcastManager.unregisterReceiver(loginResultReceiver);
        }
        loginResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    LoginHelper.LoginEventCode eventCode = LoginHelper.getEventCode(intent);
                    Intent resultIntent = new Intent();

                    // Only error and success end the wait; any other event leaves the receiver
                    // registered.
                    switch (eventCode) {
                        case LOGIN_ERROR:
                            // The code is written under the same key that getLoginResult reads.
                            int resultSetCode = LoginHelper.getResultCode(intent).getValue();
                            resultIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", resultSetCode);

                            // Failure is reported as RESULT_CANCELED with no deep link.
                            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, resultIntent, null);
                            broadcastManager.unregisterReceiver(this);
                            // The static is cleared only if it still points here, so a newer
                            // receiver registered meanwhile is kept.
                            if (getLoginResultReceiver() == this) {
                                setLoginResultReceiver(null);
                            }
                            break;
                        case LOGIN_SUCCESS:
                            IDeepLink deepLink = LoginHelper.getDeepLink(intent);
                            resultIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", LoginHelper.LoginResultCode.SUCCESS.getValue());

                            // A null deep link passes through this cast; any other type that does
                            // not implement IWPDeepLink throws ClassCastException.
                            listener.onActivityResult(requestCode, Activity.RESULT_OK, resultIntent, (IWPDeepLink)deepLink);
                            broadcastManager.unregisterReceiver(this);
                            if (getLoginResultReceiver() == this) {
                                setLoginResultReceiver(null);
                            }
                            break;
                        // Other event codes are ignored and the receiver keeps waiting.
                        default:
                            break;
                    }
                }
            }
        };

        // The static field keeps a strong reference, so the registered receiver stays reachable
        // until a result arrives or it is replaced.
        broadcastManager.registerReceiver(loginResultReceiver, filter);
    }

    // endregion
}
