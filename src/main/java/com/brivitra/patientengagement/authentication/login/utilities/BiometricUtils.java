/*
 * Wraps the AndroidX BiometricPrompt for login. It checks whether strong biometrics are usable,
 * shows a prompt bound to a cipher from the hosting application, and turns prompt results into
 * IOnBiometricLogin calls. Both showBiometricPrompt overloads use the same order: migrate the
 * stored token, build the prompt info, executor and callback, then fetch the CryptoObject and
 * authenticate. Key errors raised while getting the cipher go through the same callback. When
 * there is no context or no hosting application, no prompt is shown and no callback runs.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.security.InvalidKeyException;
import java.util.concurrent.Executor;

/**
 * Helper Utils used for configuring a usage of BiometricPrompt
 */
public class BiometricUtils {

    /**
     * Implementers must supply onSuccess and onMaxAttempts. onCancel and onFailure default to
     * doing nothing, so a caller that does not override them gets no notice of cancels or generic
     * errors.
     */
    public interface IOnBiometricLogin {
        /**
         * Called when a biometric attempt finished successfully.
         * @param result Returned value for the entire auth process
         */
        void onSuccess(@NonNull BiometricPrompt.AuthenticationResult result);

        /**
         * Called when a biometric attempt failed indicating the max number of attempts has been reached.
         */
        void onMaxAttempts();

        /**
         * Called when a biometric attempt was cancelled.
         */
        default void onCancel() {
        }

        /**
         * Called when a biometric attempt failed, indicating it was not due to max attempts
         */
        default void onFailure() {
        }
    }

    /**
     * Removes the saved username for this ID through the component looked up from
     * ComponentAPIProvider. Does nothing if that component is not registered.
     */
    public static void didSucceedBiometricLogin(String orgId){
        IMyChartRefComponentAPI myChartRefManager = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if(myChartRefManager ==null){
            return;
        }
        myChartRefManager.removeSavedUsername(orgId);
    }


    /**
     * Returns null when no hosting application instance exists, which makes both prompt methods
     * return silently. Any InvalidKeyException from getting the cipher propagates to the caller.
     */
    private static BiometricPrompt.CryptoObject getCryptoObject()  throws InvalidKeyException {
        IAuthenticationComponentHostingApplication authComponentHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if(authComponentHostingApplication ==null){
            return null;
        }
        return new BiometricPrompt.CryptoObject(authComponentHostingApplication.getBiometricLoginCipher());
    }

    /**
     * Returns true when a strong-biometric check succeeds. On API level 29 only, an unknown status
     * triggers a second check against weak biometrics. Every other result, such as no hardware or
     * nothing enrolled, gives false.
     */
    public static boolean isBiometricAvailable(final Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        int canAuthResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if(canAuthResult== BiometricManager.BIOMETRIC_SUCCESS){
            return true;
        } else if(canAuthResult== BiometricManager.BIOMETRIC_STATUS_UNKNOWN && Build.VERSION.SDK_INT==29){
            //On Android 10 the status may be unknown, so fall back to checking weak biometrics
            canAuthResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            return canAuthResult==BiometricManager.BIOMETRIC_SUCCESS;
        }
        return false;
    }

    /**
     * Creates a biometric token synced with the passcode token only when none exists yet for this
     * ID. An existing token is left as is.
     */
    private static void migrateLegacyBiometricKey(String orgId){
        IAuthenticationComponentHostingApplication authComponentHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if(authComponentHostingApplication==null){
            return;
        }
        boolean tokenExists = authComponentHostingApplication.biometricTokenExists(orgId);
        if (!tokenExists){
            authComponentHostingApplication.updateBiometricTokenAndSyncWithPasscodeToken(orgId);
        }
    }

    private BiometricUtils() {
    }

    /**
     * The main-thread executor makes the authentication callbacks, and the IOnBiometricLogin
     * methods they call, run on the UI thread.
     */
    private static Executor getExecutor(final Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    /**
     * The username argument fills the title string. Only strong biometrics are allowed and device
     * credentials are off, so the builder requires the negative Cancel text.
     */
    private static BiometricPrompt.PromptInfo getPromptInfo(Context context, String username) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.wp_login_biometric_popup_title, username))
                .setSubtitle(context.getString(R.string.wp_login_biometric_popup_subtitle))
                .setNegativeButtonText(context.getString(R.string.wp_generic_cancel))
                .setConfirmationRequired(false)
                .setDeviceCredentialAllowed(false)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
    }

    /**
     * The saved username for orgId is removed before onSuccess runs.
     */
    private static BiometricPrompt.AuthenticationCallback getAuthenticationCallback(final IOnBiometricLogin callback, String orgId) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                BiometricUtils.didSucceedBiometricLogin(orgId);
                callback.onSuccess(result);
            }

            @Override
            public void onAuthenticationFailed() {
                // A single unrecognized attempt is not passed on; the prompt stays open for
                // another try.
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // The negative button, user dismissal and system cancel map to onCancel. The two
                // lockout codes map to onMaxAttempts. Every other code maps to onFailure.
                switch (errorCode) {
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_CANCELED:
                        callback.onCancel();
                        return;
                    case BiometricPrompt.ERROR_LOCKOUT:
                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                        callback.onMaxAttempts();
                        return;
                    default:
                        callback.onFailure();
                }
            }
        };
    }
    /**
     * Should the biometric token be invalidated
     * @param username The username to  check
     * @return If the biometric token should be invalidated
     */
    public static boolean shouldInvalidateBiometricTokenOnError(String username){
        // With no registered component this returns true, so the key error is then handled like a
        // lockout.
        IMyChartRefComponentAPI myChartRefManager = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if(myChartRefManager ==null){
            return true;
        }
        return myChartRefManager.isValidUsername(username);
    }

    /**
     * Trigger of biometric login UI
     * @param fragment The fragment to host the prompt
     * @param title The title for the biometric prompt
     * @param onBiometricLogin callback interface for biometric prompt
     */
    public static void showBiometricPrompt(@NonNull Fragment fragment, String title, final IOnBiometricLogin onBiometricLogin, String username) {
        // Without a context no string resources can be read, so the method returns before anything
        // else runs, including the token migration.
        Context context = fragment.getContext();
        if(context ==null){
            return;
        }
        // The username is what the migration and the authentication callback receive as their
        // orgId.
        migrateLegacyBiometricKey(username);
        BiometricPrompt.PromptInfo promptInfo = getPromptInfo(context, title);
        Executor executor = getExecutor(context);
        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback(onBiometricLogin, username);
        BiometricPrompt biometricPrompt = new BiometricPrompt(fragment, executor, authenticationCallback);
        try {
            BiometricPrompt.CryptoObject cryptoObject = getCryptoObject();
            if(cryptoObject == null){
                return;
            }
            biometricPrompt.authenticate(promptInfo, cryptoObject);
        } catch (KeyPermanentlyInvalidatedException kpie){
            // This catch must precede the InvalidKeyException catch because
            // KeyPermanentlyInvalidatedException is a subclass of it.
            onBiometricLogin.onMaxAttempts();
        } catch (InvalidKeyException e) {
            // Other key errors become onMaxAttempts when shouldInvalidateBiometricTokenOnError is
            // true, and onFailure otherwise.
            boolean shouldInvalidateToken = shouldInvalidateBiometricTokenOnError(username);
            if(shouldInvalidateToken){
                onBiometricLogin.onMaxAttempts();
            } else {
                onBiometricLogin.onFailure();
            }
        }
    }
    /**
     * Trigger of biometric login UI
     * @param fragmentActivity The activity to host the prompt
     * @param title The title for the biometric prompt
     * @param onBiometricLogin callback interface for biometric prompt
     */
    public static void showBiometricPrompt(@NonNull FragmentActivity fragmentActivity, String title, final IOnBiometricLogin onBiometricLogin, String username) {
        // Same sequence as the Fragment overload, but the activity is itself the Context, so there
        // is no null-context check.
        migrateLegacyBiometricKey(username);
        BiometricPrompt.PromptInfo promptInfo = getPromptInfo(fragmentActivity, title);
        Executor executor = getExecutor(fragmentActivity);
        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback(onBiometricLogin, username);
        BiometricPrompt biometricPrompt = new BiometricPrompt(fragmentActivity, executor, authenticationCallback);
        try {
            BiometricPrompt.CryptoObject cryptoObject = getCryptoObject();
            if(cryptoObject == null){
                return;
            }
            biometricPrompt.authenticate(promptInfo, cryptoObject);
        } catch (KeyPermanentlyInvalidatedException kpie){
            onBiometricLogin.onMaxAttempts();
        } catch (InvalidKeyException e) {
            boolean shouldInvalidateToken = shouldInvalidateBiometricTokenOnError(username);
            if(shouldInvalidateToken){
                onBiometricLogin.onMaxAttempts();
            } else {
                onBiometricLogin.onFailure();
            }
        }
    }
}
