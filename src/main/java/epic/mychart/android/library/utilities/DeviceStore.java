package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.PushAlertManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stores device-specific values such as the device id, tokens, passcodes and usernames in PreferencesStore.
 */
public final class DeviceStore {

    private static final String TOKEN_ENCRYPTION_ALIAS = "MyChart_TokenKey";
    private static final String BIOMETRIC_TOKEN_ALIAS = "MyChart_BiometricTokenKey";

    /**
     * Built once when the class loads. PreferencesStore must already be initialized, because
     * getDeviceId reads and may write it. The name and description stay fixed for the life of the
     * process.
     */
    private static final Device thisDevice = new Device(getDeviceId(), getDeviceDescription(), getDeviceName());

    public static Device getThisDevice() {
        return thisDevice;
    }

    /**
     * @return The unique device identifier, created on first use.
     */
    public static synchronized String getDeviceId() {
        // Stored values depend on these literal keys; changing any key text orphans data already
        // saved under it.
        String key = "epic.mychart.android.library.utilities.ThisDevice#id";

        String deviceId = PreferencesStore.getString(key, "");
        // Synchronized, so two first calls cannot each create and save a different id.
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            PreferencesStore.putString(key, deviceId);
        }
        return deviceId;
    }

    private static final int MAX_COUNTED_LOGINS = 3;

    /**
     * Increments login count, up to MAX_COUNTED_LOGINS.
     */
    public static void incrementLoginCount() {
        String key = "epic.mychart.utilities.ThisDevice#number_of_logins";
        int count = PreferencesStore.getInt(key, 0);
        // The stored count stops at 3; shouldShowAppReviewCard only checks that it has reached
        // that value.
        if (count < MAX_COUNTED_LOGINS) {
            PreferencesStore.putInt(key, ++count);
        }
    }

    /**
     * @return The user friendly name of this device.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. For example, manufacturer "abc" with model "Z9"
        // gives "Abc Z9", and model "abc Z9" is returned as is.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return StringHelper.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * @return The description of this device.
     */
    public static String getDeviceDescription() {
        // We'll do the same thing here.
        return getDeviceName();
    }

    /**
     * Disables biometric login for the current org
     * @param context The hosting application context
     */
    public static void disableBiometricsForOrg(Context context) {
        // Every ...ForOrg/...ForCurrentOrg method does nothing, or returns its empty or false
        // result, when no server is selected.
        if (getCurrentOrgId() == null) {
            return;
        }

        disableBiometrics(context, getCurrentOrgId());
    }

    /**
     * Disable biometric features
     * @param context The hosting application context
     * @param orgId The current orgId
     */
    public static void disableBiometrics(Context context, String orgId) {
        // remove username if biometric not combined w/ passcode
        if (!hasPasscode(orgId)) {
            // The username is kept when a passcode exists, because passcode login still needs it.
            clearUsername(orgId);
        }
        // The key alias is shared by every org; only the stored token entry below is per org.
        clearBiometricToken(orgId);
        // This also refreshes the push registration.
        setFingerprintEnabled(context, false, orgId);
    }

    /**
     * @param encryptedPasscode The passcode to decrypt
     * @return The value of the passcode
     */
    private static String decryptTokenValue(String encryptedPasscode) {
        return decryptString(TOKEN_ENCRYPTION_ALIAS, encryptedPasscode);
    }

    /// <summary>
    /// Removes the biometric token
    /// </summary>
    /// <param name="orgId">The selected organization</param>
    private static void clearBiometricToken(String orgId) {
        KeyStoreCrypto.deleteKeyEntry(BIOMETRIC_TOKEN_ALIAS);
        // The key text must match the one used in storeBiometricToken and getBiometricToken.
        PreferencesStore.remove(orgId + "epic.mychart.utilities.ThisDevice#biometric_oken");
    }

    /**
     * Marks the given patient as having no alerts for the current org
     *
     * @param patientId The current log in patient's MRN
     */
    public static void setNoAlertForOrg(String patientId) {
        if (getCurrentOrgId() == null) {
            return;
        }

        setNoAlert(patientId, getCurrentOrgId());
    }

    /**
     * Marks the given patient as having no alerts for the given orgId
     *
     * @param patientId The current log in patient's MRN
     * @param orgId The org for which remove alerts
     */
    public static void setNoAlert(String patientId, String orgId) {
        String formattedOrgId = "";
        formattedOrgId += orgId;
        // The key is orgId + patientId + suffix; a null orgId is appended as the text "null".
        String key = formattedOrgId + patientId + "epic.mychart.utilities.ThisDevice#noalert";

        PreferencesStore.putBoolean(key, true);
    }

    /**
     * Checks if the given patient is marked as having no alerts for the current org
     *
     * @param patientId The current log in patient's MRN
     */
    public static boolean hasNoAlertForOrg(String patientId) {
        // With no current org this returns false without reading storage.
        return getCurrentOrgId() != null && hasNoAlert(patientId, getCurrentOrgId());
    }

    /**
     * Checks if the given patient is marked as having no alerts for the given org
     *
     * @param patientId The current log in patient's MRN
     * @param orgId The org to check
     */
    public static boolean hasNoAlert(String patientId, String orgId) {
        return PreferencesStore.getBoolean(orgId + patientId + "epic.mychart.utilities.ThisDevice#noalert", false);
    }

    /**
     * Sets the default person for the current org
     *
     * @param personId The MRN of the default person
     * @param patientId The current log in patient's MRN
     */
    public static void setDefaultPersonForCurrentOrg(String patientId, String personId) {
        if (getCurrentOrgId() == null) {
            return;
        }

        setDefaultPerson(patientId, personId, getCurrentOrgId());
    }

    /**
     * Sets the default person for the given org
     *
     * @param personId The MRN of the default person
     * @param patientId The current log in patient's MRN
     * @param defaultPersonOrgId The org for which to store the default person
     */
    public static void setDefaultPerson(String patientId, String personId, String defaultPersonOrgId) {
        // A null or empty personId removes the saved default instead of storing it.
        if (StringUtils.isNullOrEmpty(personId)) {
            PreferencesStore.removeKey(defaultPersonOrgId + patientId + "epic.mychart.utilities.ThisDevice#default_person");
        } else {
            PreferencesStore.putString(defaultPersonOrgId + patientId + "epic.mychart.utilities.ThisDevice#default_person", personId);
        }
    }

    /**
     * Gets the default personId for the current org if it exists, else returns null
     *
     * @param patientId The current log in patient's MRN
     * @return The Default Person
     */
    public static String getDefaultPersonForCurrentOrg(String patientId) {
        return getCurrentOrgId() == null ? null : getDefaultPerson(patientId, getCurrentOrgId());
    }

    /**
     * Gets the default personId for the given org if it exists, else returns null
     *
     * @param defaultPersonOrgId The org for which to read the default person
     * @param patientId The current log in patient's MRN
     * @return The Default Person
     */
    private static String getDefaultPerson(String patientId, String defaultPersonOrgId) {
        String value = PreferencesStore.getString(defaultPersonOrgId + patientId + "epic.mychart.utilities.ThisDevice#default_person", null);
        // An empty stored value is treated the same as a missing one. So is the "" that getString
        // returns before initialization.
        if (StringUtils.isNullOrEmpty(value)) {
            value = null;
        }

        return value;
    }

    public static void setNewFeatureAlert(String threadId) {
        // Set and read use the same key order: suffix, then threadId, then orgId.
        if (getCurrentOrgId() != null && !StringHelper.isEmpty(threadId)) {
            PreferencesStore.putBoolean("epic.mychart.utilities.ThisDevice#new_feature_alerts" + threadId + getCurrentOrgId(), true);
        }
    }

    public static boolean hasNewFeatureAlert(String threadId) {
        return getCurrentOrgId() != null && PreferencesStore.getBoolean("epic.mychart.utilities.ThisDevice#new_feature_alerts" + threadId + getCurrentOrgId(), false);
    }

    /**
     * Checks if the current device has a stored biometric token
     *
     * @param orgId The selected organization
     * @return True if the token exists, else false
     */
    public static boolean hasBiometricToken(String orgId) {
        // getBiometricToken may resync and write storage, so this check can have side effects.
        return !StringUtils.isNullOrEmpty(getBiometricToken(orgId));
    }

    public static boolean hasBiometricTokenForCurrentOrg() {
        return hasBiometricToken(getCurrentOrgId());
    }

    /**
     *
     * @param plaintextTokenValue - The token text (value) to encrypt for storage.
     * @param orgId Store alias for the current org
     */
    private static void storeBiometricToken(String plaintextTokenValue, String orgId) {
        if (!StringUtils.isNullOrEmpty(plaintextTokenValue)) {
            // Runs only when the new value differs from the current org's stored token.
            // setTokenForCurrentOrg leads back here through syncBiometricToken, and by then the
            // two values are equal, which ends the cycle.
            if (orgId != null && orgId.equals(getCurrentOrgId()) && !plaintextTokenValue.equals(getTokenForCurrentOrg())) {
                refreshTokenIfEnabled(plaintextTokenValue);
            }

            // If encryption fails, "" is stored, and later reads treat it as missing.
            PreferencesStore.putString(orgId + "epic.mychart.utilities.ThisDevice#biometric_oken", encryptString(BIOMETRIC_TOKEN_ALIAS, plaintextTokenValue));
        }
    }

    /**
     * Stores the token for the current org if it has a passcode
     *
     * @param plaintextTokenValue The token to store
     */
    private static void refreshTokenIfEnabled(String plaintextTokenValue) {
        // Without a passcode the plain token is not kept, so there is nothing to refresh.
        if (!hasPasscodeForCurrentOrg()) {
            return;
        }

        setTokenForCurrentOrg(plaintextTokenValue);
    }

    /**
     *
     * @param tokenText - The token text (value) to encrypt for storage.
     */
    private static String encryptTokenValue(String tokenText) {
        return encryptString(TOKEN_ENCRYPTION_ALIAS, tokenText);
    }

    /**
     *
     * @param value The encrypted value
     * @return The decrypted value
     */
    private static String decryptString(String encryptionAlias, String value) {
        String plainText;

        try {
            // Any failure, whether decoding, key lookup or decryption, returns "". Callers cannot
            // tell a failure from an empty value.
            byte[] decrypted = ActivityUtil.decodeToBytes(value);
            byte[] plainTextBytes = KeyStoreCrypto.decryptWithPrivateKey(encryptionAlias, decrypted);
            plainText = new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            plainText = "";
            e.printStackTrace();
        }

        return plainText;
    }

    /**
     * Check if biometric login is enabled for current org
     * @return True if biometric is enabled for current org
     */
    public static boolean isBiometricEnabledForCurrentOrg() {
        return getCurrentOrgId() != null && isBiometricEnabled(getCurrentOrgId());
    }

    /**
     * Check if biometric login is enabled for the given org
     * @param orgId The org for which to check
     * @return True if biometric is enabled for the given org
     */
    public static boolean isBiometricEnabled(String orgId) {
        return PreferencesStore.getBoolean(orgId + "epic.mychart.utilities.ThisDevice#fingerprint", false);
    }

    /**
     * Enables fingerprint use for the current org
     * @param context The context passed on to the push alert manager
     */
    public static void enableFingerprintForCurrentOrg(Context context) {
        if (getCurrentOrgId() == null) {
            return;
        }

        setFingerprintEnabled(context, true, getCurrentOrgId());
    }

    /**
     * Sets the ability to use fingerprint for the given org
     * @param context The context passed on to the push alert manager
     * @param value If it is enabled
     * @param orgId The org for which to save the value
     */
    public static void setFingerprintEnabled(Context context, Boolean value, String orgId) {
        if (value == false) {
            // Disabling removes the key, and reads default to false, so both states read back the
            // same way.
            PreferencesStore.remove(orgId + "epic.mychart.utilities.ThisDevice#fingerprint");
        } else {
            PreferencesStore.putBoolean(orgId + "epic.mychart.utilities.ThisDevice#fingerprint", true);
        }

        // Push registration depends on this flag, so it is updated on every change.
        PushAlertManager.getInstance().updateRegistration(context);
    }

    /**
     * Registers a failure for biometric authentication on the current device
     *
     * @param orgId The selected organization
     * @return Returns true if the maximum number of failures has been reached
     */
    public static boolean recordBiometricFailure(String orgId) {
        int current = getBiometricFailureCount(orgId);

        // The third consecutive failure returns true and resets the count to 0. Counts go 0 to 1
        // to 2, then the next call reports the limit.
        if (current + 1 >= 3) {
            setBiometricFailureCount(orgId, 0);
            return true;
        } else {
            setBiometricFailureCount(orgId, current + 1);
            return false;
        }
    }

    /**
     * Resets the number of failed biometric authentication attempts
     *
     * @param orgId The selected organization
     */
    public static void resetBiometricFailureCount(String orgId) {
        setBiometricFailureCount(orgId, 0);
    }

    /**
     * Saves the number of failed biometric authentication attempts; zero removes the entry
     *
     * @param orgId The selected organization
     * @param value The number of attempts to save
     */
    private static void setBiometricFailureCount(String orgId, int value) {
        // Zero removes the entry; getBiometricFailureCount defaults to 0, so reads are unchanged.
        if (value == 0) {
            PreferencesStore.remove(orgId + "epic.mychart.utilities.ThisDevice#biometric_failure_count");
        } else {
            PreferencesStore.putInt(orgId + "epic.mychart.utilities.ThisDevice#biometric_failure_count", value);
        }
    }

    /**
     * Gets the number of failed consecutive biometric authentication attempts
     *
     * @param orgId The selected organization
     * @return The number of consecutive failed attempts
     */
    private static int getBiometricFailureCount(String orgId) {
        return PreferencesStore.getInt(orgId + "epic.mychart.utilities.ThisDevice#biometric_failure_count", 0);
    }

    /**
     * Sets whether the app review card was dismissed
     *
     * @param value If the card was dismissed
     */
    public static void setAppReviewCardDismissed(boolean value) {
        PreferencesStore.putBoolean("epic.mychart.utilities.ThisDevice#app_review_card_dismissed", value);
    }

    /**
     * Updates the saved token to support downloading totp keys with fingerprint auth
     *
     * @param orgId The org for which to update fingerprint data
     */
    public static void syncBiometricToken(String orgId) {
        String token = DeviceStore.getToken(orgId);

        // only should try to reacquire biometric token if token exists
        // and if biometric is enabled for the org
        if (!StringUtils.isNullOrEmpty(token) && isBiometricEnabled(orgId)) {
            try {
                // The key pair must exist before storeBiometricToken encrypts with its alias.
                KeyStoreCrypto.createKeyPair(BIOMETRIC_TOKEN_ALIAS, true);
                storeBiometricToken(token, orgId);

                // If they don't have a passcode configured we will delete the token here
                if (!DeviceStore.hasPasscode(orgId)) {
                    // Without a passcode the plain token is removed after it has been copied. The
                    // biometric entry is then the only stored copy.
                    DeviceStore.clearToken(orgId);
                }
            } catch (Throwable th) {
                // Any failure leaves both the plain and biometric tokens as they were; only a log
                // line is written.
                Log.e("MyChart", "MyChart encountered an unhandled exception while updating biometric tokens");
            }
        }
    }

    /**
     * Decrypts the biometric token and returns the result
     *
     * @param cipher The cipher used to decrypt
     * @param orgId The selected organization
     * @return The plaintext token value
     */
    public static String decryptBiometricTokenAlias(String orgId, Cipher cipher) {
        return decryptBiometricToken(orgId, cipher);
    }

    /**
     * Decrypts the biometric token and returns the result
     *
     * @param cipher The cipher used to decrypt
     * @param orgId The selected organization
     * @return The plaintext token value
     */
    public static String decryptBiometricToken(String orgId, Cipher cipher) {
        String biometricToken = getBiometricToken(orgId);

        // A missing token or any decryption failure yields "".
        return decryptWithCipher(BIOMETRIC_TOKEN_ALIAS, biometricToken, cipher);
    }

    /**
     *
     * @param value The encrypted text
     * @return The decrypted text
     */
    private static String decryptWithCipher(String encryptionAlias, String value, Cipher cipher) {
        String plain;

        try {
            // Same contract as decryptString: any exception becomes "".
            byte[] cipherText = ActivityUtil.decodeToBytes(value);
            byte[] plainTextBytes = KeyStoreCrypto.decryptWithCipher(encryptionAlias, cipherText, cipher);

            plain = new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            plain = "";
            e.printStackTrace();
        }

        return plain;
    }

    /**
     * Check if app review card should be shown to the user
     * @return True if the card hasn't been dismissed, a server is selected and doesn't disable the card,
     * and the user has logged in enough times. Returns false otherwise.
     */
    public static boolean shouldShowAppReviewCard() {
        // Do not show card if the user has previously dismissed it
        if (PreferencesStore.getBoolean("epic.mychart.utilities.ThisDevice#app_review_card_dismissed", false)) {
            return false;
        }

        // Do not show card without a server or if the server disables it
        if (Session.getServer() == null || Session.getServer().isTurnOffReviewCard()){
            return false;
        }

        // Show card if the user has been active enough
        return PreferencesStore.getInt("epic.mychart.utilities.ThisDevice#number_of_logins", 0) >= MAX_COUNTED_LOGINS;
    }

    /**
     * Sets the access token for the specified account
     * @param accountId The account for which to store the token
     */
    public static void setAccessToken(String accountId, String tokenText) {
        // An empty token is ignored and does not clear a token already stored.
        if (!StringUtils.isNullOrEmpty(tokenText)){
            PreferencesStore.putString(accountId + "ATAndExpire", encryptTokenValue(tokenText));
        }
    }

    /**
     * Gets the access token for the specified account if it exists, else returns ""
     *
     * @param accountId The account for which to get the token
     * @return The access token
     */
    public static String getAccessToken(String accountId) {
        // The key is accountId + "ATAndExpire"; clearAccessToken must use the same text.
        String tokenValue = PreferencesStore.getString(accountId + "ATAndExpire","");
        if (tokenValue.isEmpty()) {
            return "";
        }
        return decryptTokenValue(tokenValue);
    }

    /**
     * Clears the access token for the specified account
     *
     * @param accountId The account for which to clear the token
     */
    public static void clearAccessToken(String accountId) {
        PreferencesStore.remove(accountId + "ATAndExpire");
    }

    /**
     * Stores the username for the current org, requires that there is a valid current org
     *
     * @param username The username to save
     */
    public static void setUsernameForCurrentOrg(String username) {
        if (getCurrentOrgId() == null) {
            return;
        }

        setUsername(username, getCurrentOrgId());
    }

    /**
     * Helper method to encrypt and save the given username for the given org
     * @param username The username to save
     * @param orgId The org for which to save the username
     */
    private static void setUsername(String username, String orgId) {
        // An empty username is ignored and keeps any previous value.
        if (!StringHelper.isEmpty(username)) {
            PreferencesStore.putString(orgId + "epic.mychart.android.library.utilities.ThisDevice#username", encryptTokenValue(username));
        }
    }

    /**
     * Gets the stored value of the current user for the specified org
     *
     * @param orgId The org for which to get username for
     * @return The saved username if present, else returns empty, never null
     */
    public static String getStoredUsername(String orgId) {
        return getUsername(orgId);
    }

    /**
     * Gets the stored value of the current user for the current org
     *
     * @return The saved username if present, else returns empty, never null
     */
    public static String getUsernameForCurrentOrg() {
        return getCurrentOrgId() == null ? "" : getUsername(getCurrentOrgId());
    }

    /**
     * Gets the current username of the given org
     *
     * @param orgId The org for which to get the username for
     * @return The saved username if present, else returns empty, never null
     */
    public static String getUsername(String orgId) {
        String value = PreferencesStore.getString(orgId + "epic.mychart.android.library.utilities.ThisDevice#username", "");
        if (value.length() == 0) {
            // Calls throughout the rest of the application expect a non-null value, so we return an empty string if
            // the value is missing from the preference store.
            return "";
        }

        // A decryption failure also yields "", so the result is never null.
        return decryptTokenValue(value);
    }

    /**
     * Clears the username for the given org
     *
     * @param orgId The org for which to clear the username for
     */
    private static void clearUsername(String orgId) {
        PreferencesStore.remove(orgId + "epic.mychart.android.library.utilities.ThisDevice#username");
    }

    /**
     * Stores the specified token as the token for the current org
     *
     * @param token The token to store
     */
    public static void setTokenForCurrentOrg(String token) {
        if (getCurrentOrgId() == null) {
            return;
        }

        storeToken(token, getCurrentOrgId());
    }

    /**
     * Saves the specified token and updates the biometric token if enabled
     *
     * @param plaintextToken The token to encrypt
     * @param orgId The org for which to save the token
     */
    private static void storeToken(String plaintextToken, String orgId) {
        // An empty token is not stored, but the sync below still runs for the token already saved.
        if (!StringUtils.isNullOrEmpty(plaintextToken)){
            PreferencesStore.putString(orgId + "epic.mychart.utilities.ThisDevice#token", encryptTokenValue(plaintextToken));
        }

        // Keeps the biometric copy in step with the token just written. This may clear the plain
        // token again when the org has no passcode.
        DeviceStore.syncBiometricToken(orgId);
    }

    /**
     * Extracts the most recent token from storage for the specified organization
     *
     * @return The last token of the specified organization
     */
    public static String getStoredToken(String orgId) {
        return getToken(orgId);
    }

    /**
     * Extracts the most recent token from storage for the current organization
     *
     * @return The last value of the current organization
     */
    public static String getTokenForCurrentOrg() {
        return getCurrentOrgId() == null ? "" : getToken(getCurrentOrgId());
    }

    /**
     * Extracts the most recent token from storage for the specified organization
     *
     * @param orgId The org for which to get the token
     * @return The token if one was stored, else empty
     */
    public static String getToken(String orgId) {
        String token = PreferencesStore.getString(orgId + "epic.mychart.utilities.ThisDevice#token", "");

        if (token.length() == 0) {
            // Calls throughout the rest of the application expect a non-null value, so we return an empty string if
            // the value is missing from the preference store.
            return "";
        }

        return decryptTokenValue(token);
    }

    /**
     * Removes an organization's token
     *
     * @param orgId The organization for which to remove tokens
     */
    private static void clearToken(String orgId) {
        PreferencesStore.remove(orgId + "epic.mychart.utilities.ThisDevice#token");
    }

    /**
     * Extracts the encrypted biometric token from storage for the specified organization
     *
     * @param orgId The org for which to extract biometric token from
     * @return The biometric token if stored, otherwise empty; null if orgId is empty
     */
    private static String getBiometricToken(String orgId) {
        // Returns null, not "", for a null or empty org; hasBiometricToken treats both as absent.
        if (StringUtils.isNullOrEmpty(orgId)) {
            return null;
        }

        String biometricToken = PreferencesStore.getString(orgId + "epic.mychart.utilities.ThisDevice#biometric_oken", "");

        // The resync runs when the current org has biometrics enabled; syncBiometricToken then
        // checks orgId's own flag.
        if (StringUtils.isNullOrEmpty(biometricToken) && isBiometricEnabledForCurrentOrg()) {
            syncBiometricToken(orgId);
            // Read again because the sync may have just written the entry.
            biometricToken = PreferencesStore.getString(orgId + "epic.mychart.utilities.ThisDevice#biometric_oken", "");
        }

        return biometricToken;
    }

    /**
     * @param orgId The org for which to extract passcode from
     * @return The passcode if stored, otherwise empty
     */
    public static String getPasscode(String orgId) {
        String value = PreferencesStore.getString(orgId + "epic.mychart.utilities.ThisDevice#passcode", "");

        if (value.length() == 0) {
            // Calls throughout the rest of the application expect a non-null value, so we return an empty string if
            // the value is missing from the preference store.
            return "";
        }

        return decryptTokenValue(value);
    }

    /**
     * @return The passcode for the current org if stored, otherwise empty
     */
    public static String getPasscodeForCurrentOrg() {
        return getCurrentOrgId() == null ? "" : getPasscode(getCurrentOrgId());
    }

    /**
     *
     * @param encryptionAlias The key alias used for encryption
     * @param text The text to encrypt
     * @return The encrypted text, or empty if encryption failed
     */
    private static String encryptString(String encryptionAlias, String text) {
        String encryptedHex;

        try {
            // Text is encoded as UTF-8, matching the UTF-8 decoding in decryptString and
            // decryptWithCipher.
            byte[] encrypted = KeyStoreCrypto.encryptWithPublicKey(encryptionAlias, text.getBytes(StandardCharsets.UTF_8));
            encryptedHex = ActivityUtil.encodeToString(encrypted, encrypted.length);
        } catch (Exception e) {
            // A failure returns "", which callers store and later read back as a missing value.
            encryptedHex = "";
            e.printStackTrace();
        }

        return encryptedHex;
    }

    /**
     * Check if passcode is enabled for current org
     * @return True if passcode is enabled
     */
    public static boolean hasPasscodeForCurrentOrg() {
        return getCurrentOrgId() != null && hasPasscode(getCurrentOrgId());
    }

    /**
     * Checks if the given organization has a saved passcode
     *
     * @param orgId The org for which to check for passcode
     * @return True if a passcode exists for the organization, else false
     */
    public static boolean hasPasscode(String orgId) {
        // A passcode that fails to decrypt reads as "", so it also counts as no passcode.
        return !StringHelper.isEmpty(getPasscode(orgId));
    }

    public static void setPasscodeForCurrentOrg(Context context, String passcode) {
        if (getCurrentOrgId() == null) {
            return;
        }

        setPasscode(context, passcode, getCurrentOrgId());
    }

    /**
     * Sets the passcode in storage for the given organization.
     *
     * @param passcode The new passcode to save
     * @param orgId The org for which to save the passcode
     */
    public static void setPasscode(Context context, String passcode, String orgId) {
        // Empty passcodes are not stored
        if (!StringHelper.isEmpty(passcode)) {
            PreferencesStore.putString(orgId + "epic.mychart.utilities.ThisDevice#passcode", encryptTokenValue(passcode));
            PushAlertManager.getInstance().updateRegistration(context);
        }
    }

    /**
     * Resets the passcode attempt count for the given organization
     *
     * @param orgId The selected organization
     */
    private static void clearPasscodeAttempts(String orgId) {
        PreferencesStore.remove(orgId + "epic.mychart.utilities.ThisDevice#passcode_attempts");
    }

    /**
     * Resets the passcode for the current organization
     *
     * @param context The hosting application context
     */
    public static void resetPasscodeForOrg(Context context) {
        if (getCurrentOrgId() == null) {
            return;
        }

        resetPasscode(context, getCurrentOrgId());
    }

    /**
     * Resets the passcode for the given organization
     *
     * @param context The hosting application context
     * @param orgId The selected organization
     */
    public static void resetPasscode(Context context, String orgId) {
        // If biometric is enabled then we want to keep the username w/ the token
        if (!isBiometricEnabled(orgId)) {
            clearUsername(orgId);
        }
        // Order: username, token, passcode, then the attempt count. clearPasscode also refreshes
        // push registration.
        clearToken(orgId);
        clearPasscode(context, orgId);
        clearPasscodeAttempts(orgId);
    }

    /**
     *
     * @param context The hosting application context
     * @param orgId The selected organization
     */
    private static void clearPasscode(Context context, String orgId) {
        PreferencesStore.remove(orgId + "epic.mychart.utilities.ThisDevice#passcode");
        PushAlertManager.getInstance().updateRegistration(context);
    }

    /**
     * Gets the number of failed consecutive passcode attempts for the given organization
     *
     * @param orgId The selected organization
     * @return The number of consecutive failed passcode attempts for the organization
     */
    public static int getPasscodeAttempts(String orgId) {
        return PreferencesStore.getInt(orgId + "epic.mychart.utilities.ThisDevice#passcode_attempts", 0);
    }

    /**
     * Saves the number of failed consecutive passcode attempts for the given organization
     *
     * @param orgId The selected organization
     * @param value The number of failed consecutive passcode attempts to save
     */
    public static void setPasscodeAttempts(int value, String orgId) {
        PreferencesStore.putInt(orgId + "epic.mychart.utilities.ThisDevice#passcode_attempts", value);
    }

    /**
     * Uses the passcode for the given organization to determine if an attempted passcode
     * is correct or not. This will verify the passcode and set the number of failures. This will reset
     * the passcode if the number of failed attempts reaches five.
     *
     * @param context The hosting application context
     * @param enteredPasscode The passcode to check
     * @param orgId The selected organization
     *
     * @return -1 if the passcode was correct, 0 if it's invalid and was just cleared, otherwise
     * returns the new number of attempts remaining.
     */
    public static int verifyPasscodeAttempt(Context context, String enteredPasscode, String orgId) {
        // enteredPasscode must be non-null. A correct entry returns -1 and zeroes the count.
        if (enteredPasscode.equals(getPasscode(orgId))) {
            setPasscodeAttempts(0, orgId);

            return -1;
        } else {
            int attempts = getPasscodeAttempts(orgId) + 1;
            setPasscodeAttempts(attempts, orgId);
            // Wrong attempts 1 to 4 return 4, 3, 2 and 1. The fifth resets everything and returns
            // 0.
            if (attempts == 5) {
                resetPasscode(context, orgId);

                return 0;
            } else {
                return 5 - attempts;
            }
        }
    }

    /**
     * Retrieves a previously saved value with the given alias.
     *
     * @param alias The alias for the value to retrieve.
     * @param shouldDecrypt If the stored value is encrypted, it will be decrypted, if true
     *
     * @return The stored value with the given alias or "" if one does not exist.
     */
    public static String getStoredValue(String alias, boolean shouldDecrypt) {
        String existingValue = PreferencesStore.getString(alias, "");
        if (existingValue.length() == 0) {
            return "";
        }

        // Decryption always uses the token key alias, the same one storeValue encrypts with.
        return shouldDecrypt ? decryptTokenValue(existingValue) : existingValue;
    }

    /**
     * Stores the given alias/value pair, overwriting any previously stored values. Empty values are not stored.
     *
     * @param plainTextValue The value to store.
     * @param alias The alias with which to store the given value.
     * @param shouldEncrypt If the value should be encrypted for storage, if true
     */
    public static void storeValue(String plainTextValue, String alias, boolean shouldEncrypt) {
        // Null or empty values are skipped and do not clear an existing entry; use clearKey for
        // that.
        if (!StringUtils.isNullOrEmpty(plainTextValue)) {
            PreferencesStore.putString(alias, shouldEncrypt ? encryptTokenValue(plainTextValue) : plainTextValue);
        }
    }

    /**
     * Clears the value mapped to by the given alias.
     *
     * @param alias The value with the given alias will be cleared from storage.
     */
    public static void clearKey(String alias) {
        PreferencesStore.removeKey(alias);
    }

    /**
     * Stores the flag read by isStoredFlagSet.
     *
     * @param value The flag value
     */
    public static void setStoredFlag(Boolean value) {
        PreferencesStore.putBoolean(ActivityUtil.getStoredFlagKey(), value);
    }

    /**
     * Checks if the stored flag is set.
     *
     * @return True if the stored flag is true, else false
     */
    public static boolean isStoredFlagSet() {
        String key = ActivityUtil.getStoredFlagKey();

        return PreferencesStore.getBoolean(key, false);
    }

    /** Keeps a username/password pair, encrypted, out of the user's sight. */
    public static void saveCredentials(String username, String password) {
        storeValue(username, "epic.mychart.utilities.ThisDevice#credential_username", true);
        storeValue(password, "epic.mychart.utilities.ThisDevice#credential_password", true);
    }

    /** Forgets the remembered login of the current org and turns automatic login off. */
    public static void clearLoginState() {
        // Turns the flag off before removing the saved credentials and the current org's username.
        setStoredFlag(false);
        clearKey("epic.mychart.utilities.ThisDevice#credential_username");
        clearKey("epic.mychart.utilities.ThisDevice#credential_password");
        if (getCurrentOrgId() != null) {
            clearUsername(getCurrentOrgId());
        }
    }

    /** The current org's device token, used by background uploads. */
    public static String getAuthToken() {
        return getTokenForCurrentOrg();
    }

    /** Drops the access token kept for the Google Fit link. */
    public static void onGoogleFitUnlinked(String linkedId) {
        clearAccessToken(linkedId);
    }

    /**
     * @return The ID of the organization selected for this device, or null if there isn't one.
     */
    private static String getCurrentOrgId() {
        // Every ...ForCurrentOrg method relies on this returning null when no server is selected.
        return Session.getServer() == null ? null : Session.getServer().getOrgId();
    }
}
