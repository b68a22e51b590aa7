package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitJobScheduler;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.prelogin.PreloginTasks;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardHelper;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.IdleTimerHelper;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.utilities.CommunityUtil.CommunityConsentStatus;
import epic.mychart.android.library.webapp.WebAppHelper;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class that acts as our local session DB to hold important
 * information between activities. <p>
 *
 * There are 2 ways to put values into the Session:
 * <ol>
 * <li> Defined value. Will be removed when the user context
 * is switched.
 * <li> Defined value starting with "keep_". Will persist until
 * the {@link #clearValues()} method is called or the value is removed.
 * </ol>
 *
 * There are accessors defined for many of the main values. These
 * values begin with the "keep_" sequence, and are thus persistent.
 */
@SuppressWarnings("unchecked")
public final class Session {
    // Flowsheet cache keys
    private static final String KEY_FLOWSHEET_LAST_READINGS = ".utilities.Session#KEY_FLOWSHEET_LAST_READINGS";
    /**
     * The flowsheet keys, including the one above, have no "keep_" prefix, so every user context
     * switch drops the flowsheet caches along with the other non-keep values.
     */
    private static final String KEY_FLOWSHEET_READINGS = ".utilities.Session#KEY_FLOWSHEET_READINGS";
    private static final String KEY_FLOWSHEET_READINGS_FULL_MAP = ".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP";
    private static final String KEY_FLOWSHEET_ADJUSTED_ROWS = ".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS";

    // Stored values
    private static final String KEY_UPCOMING_APPOINTMENT_LINKS = "keep_upcomingApptLinks",
            KEY_USER_LOGGED_IN_WITH_SAML = "keep_userloggedinwithsaml",
            KEY_SECONDARY_LOGIN_DISABLED = "keep_secondarylogindisabled",
            KEY_REFRESH_ALL_HOME_ALERTS = "keep_Refresh_All_Home_Alerts",
            KEY_ALLOW_RX_REFILL = "Keep_allowRxRefill",
            KEY_PATIENT_ACCESS = "keep_sPatientAccess",
            KEY_TERMS_CONDITIONS = "keep_login_termsconditions",
            KEY_SHOW_NON_PRODUCTION_WARNING = "keep_showNonProductionWarning",
            KEY_USING_BLUETOOTH_BEACONS = "keep_isUsingBluetoothBeacons",
            KEY_REQUIRES_COPYRIGHT_LINK = "keep_requiresCopyrightLink",
            KEY_FINLAND_ENV = "keep_finlandEnv",
            KEY_MEDICATIONLIST = ".utilities.Session#KEY_MEDICATIONLIST",
            KEY_MYCHART_BRAND_NAME = "keep_mychartbrandname";

    // Feature flags
    private static final String KEY_FEATURES_2011 = "keep_features2011",
            KEY_FEATURES_2012 = "keep_features2012",
            KEY_FEATURES_2013 = "keep_features2013",
            KEY_FEATURES_2014 = "keep_features2014",
            KEY_FEATURES_2015 = "keep_features2015",
            KEY_FEATURES_2016 = "keep_features2016",
            KEY_FEATURES_2017 = "keep_features2017",
            KEY_FEATURES_2018 = "keep_features2018",
            KEY_FEATURES_2019 = "keep_features2019",
            KEY_FEATURES_2020 = "keep_features2020",
            KEY_FEATURES_2021 = "keep_features2021",
            KEY_FEATURES_2022 = "keep_features2022",
            KEY_FEATURES_2023 = "keep_features2023";

    // Two-Factor Authentication
    private static final String KEY_TRUSTED = "keep_trusted",
            KEY_STATUS = "keep_status",
            KEY_ALLOWED = "keep_allowed",
            KEY_MASKED_EMAIL = "keep_maskedemail",
            KEY_MASKED_PHONE = "keep_maskedphone";

    // Saved Objects
    private static final String KEY_SERVER = "keep_.utilities.Session#KEY_SERVER",
            KEY_USER = "keep_user",
            KEY_SERVER_COLORS = "keep_.utilities.Session#KEY_SERVERCOLORS",
            KEY_WEBSITE = "keep_websitename",
            KEY_CURRENT_USER = "iLocalUserIndex",
            KEY_COMMUNITY_CONSENT_STATUS = "keep_communityconsentstatus",
            KEY_TICKET = "keep_sTicket",
            KEY_PATIENT_USERNAME = "keep_sPatientUsername",
            KEY_DEFAULT_COLOR = "keep_defaultcolor",
            KEY_AUTH_LOG = "keep_auditLog";

    /**
     * Key/Value pairs which are used to persist data.
     * Keys are stored upper-cased. Values whose keys begin
     * with "keep_" survive user context switches and are only
     * cleared when {@link #clearValues()} is called or the
     * value is removed.
     */
    private static final Map<String, ObjectHolder> sessionValues = new HashMap<>();

    // Private Methods

    /**
     * Returns the requested object from the session value
     * cache.
     *
     * @param strKey The name of the object to return
     * @return The object requested, if any exists
     */
    private static Object getValue(String strKey) {
        // strKey must not be null, because containsKey upper-cases it. A key stored with a null
        // value and an absent key both return null.
        if (!containsKey(strKey)) {
            return null;
        }

        // Ensure we are performing a case-insensitive match
        ObjectHolder val = sessionValues.get(strKey.toUpperCase(Locale.US));

        // Return the value, if it was found
        return val != null ? val.getValue() : null;
    }

    /**
     * Removes all session values that do not start with "keep_".
     */
    private static void removeNonKeepValues() {
        // Remove all the non-permanent values
        sessionValues.entrySet().removeIf(Session::isNotKeepKey);
    }

    /**
     * Checks if a key is not a "keep_" key
     * @param entry the entry to check
     * @return true if the key of the entry is not a "keep_" key, false otherwise.
     */
    private static boolean isNotKeepKey(Map.Entry entry) {
        // Map keys are already upper-cased by putValue. Comparing against "KEEP_" makes mixed-case
        // prefixes such as "Keep_allowRxRefill" count as keep values too.
        return !((String)entry.getKey()).toUpperCase(Locale.US).startsWith("KEEP_");
    }

    /**
     * Stores the patient accesses from the login response.
     *
     * @param value The value to store
     */
    public static void setPatientAccesses(List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> value) {
        // value must not be null. Every call also resets the current index: -1 when the user is
        // not a patient, 0 otherwise, so a patient starts on the first access.
        List<PatientAccess> patientAccesses = new ArrayList<>();

        // Wrap each patient access together with its index
        int index = 0;
        // Each PatientAccess gets its position in the list as its index, so the third entry gets
        // 2.
        for (com.brivitra.patientengagement.authentication.login.models.PatientAccess model : value) {
            patientAccesses.add(new PatientAccess(model, index));
            index++;
        }

        // Save the patient list
        Session.putValue(KEY_CURRENT_USER, Session.isProxyUser() ? -1 : 0);
        Session.putValue(KEY_PATIENT_ACCESS, patientAccesses);

        // This reads the server and user already in the session. getServer returns null here
        // unless saveServer ran after storeLoginSession's clearValues.
        ContextProvider.getInstance().setOrganization(getServer());
        List<IPEUser> userList = new ArrayList<>();
        userList.add(getUser());
        ContextProvider.getInstance().setUsers(getServer(), userList);
        // The patients are copied into a new list for ContextProvider, so adding or removing
        // entries in one list leaves the other unchanged.
        ArrayList<IPEPatient> copiedPatientList = new ArrayList<>(patientAccesses);
        ContextProvider.getInstance().setPatients(getServer(), getUser(), copiedPatientList);
    }

    /**
     * Sets the user context to the specified user. If the
     * user is a dependent, it will store the dependent
     * information as well as the original user login.
     *
     * @param index The index to set the user context to
     */
    public static void switchUserContext(Context c, int index) {
        // Selecting the index already active does nothing: no audit entries, no value removal and
        // no web app reset.
        int prevIndex = getLocalUserIndex();
        if (prevIndex == index) {
            // If nothing needs to be changed, then nothing
            // needs to be done
            return;
        }

        // Log that we are leaving the previous proxy context
        if (prevIndex > -1 && isProxyIndex(prevIndex)) {
            // This only fires for a previous index that is positive, or 0 when the user is not a
            // patient. A previous index of -1 is skipped even though isProxyIndex(-1) is true.
            AuditLogItem item = new AuditLogItem(AuditLogItem.LogType.ProxyExit, AuditLogItem.CommandActionType.Get, "Leaving proxy context");
            ActivityUtil.logAuditItem(item);
        }

        // Remove all non-keep values before a user switch occurs
        removeNonKeepValues();

        // After removing we need to add the newly selected user to the mix
        // so we can switch in the future.
        Session.putValue(KEY_CURRENT_USER, index);

        // Send an audit item to indicate that we have switched context,
        // and another one if the new context is a proxy
        if (index > -1) {
            // getCurrentAccountId reads the index stored just above, so this logs the new
            // context's account id. A switch to -1 logs neither SwitchContext nor ProxyEnter.
            ActivityUtil.logAuditItem(new AuditLogItem(AuditLogItem.LogType.SwitchContext, AuditLogItem.CommandActionType.Get, String.format("Child WPR ID: %s", Session.getCurrentAccountId()), true));

            if (isProxyIndex(index)) {
                AuditLogItem item = new AuditLogItem(AuditLogItem.LogType.ProxyEnter, AuditLogItem.CommandActionType.Get, "Entering proxy context");
                ActivityUtil.logAuditItem(item);
            }
        }

        // Reset the MyChart Now state after the values were removed
        IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // getComponentAPI can return null here, and the reset is then skipped.
        if (nowAPI != null) {
            nowAPI.resetNowState();
        }

        // Clears the Google Fit instance, so the one built for the previous context is not reused.
        GoogleFitInfo.setInstance(null);

        // Reset the web app for the new context
        if (getUser() != null && getUser().isRestrictedToProxySubjectAccess()) {
            // getLocalUserIndex now returns the new index. Users restricted to proxy subject
            // access get the proxy-subject reset instead of the plain one.
            WebAppHelper.resetForProxySubject(c, getLocalUserIndex());
        } else {
            WebAppHelper.reset(c, getLocalUserIndex());
        }
    }

    /**
     * Retrieves the default color of the app.
     *
     * @return The default color
     */
    static int getDefaultColor() {
        // Anything other than an Integer, including an absent value, reads as 0.
        Object defaultColor = getValue(KEY_DEFAULT_COLOR);
        return defaultColor instanceof Integer ? (Integer)defaultColor : 0;
    }

    /**
     * Retrieves the audit log stored at login.
     *
     * @return The audit log, or null if none is stored
     */
    static AuditLog getAuditLog() {
        // Login stores a fresh AuditLog here. This is null before login and after clearValues.
        return (AuditLog)getValue(KEY_AUTH_LOG);
    }

    // Public Methods

    /**
     * Checks to see if the Session contains the target key
     * object. Keys are case-insensitive.
     *
     * @param strKey The key to check
     *
     * @return Returns true if the object exists
     */
    public static boolean containsKey(String strKey) {
        // strKey must not be null. Upper-casing with Locale.US keeps keys stable across device
        // locales; under a Turkish locale, for example, the "i" in "iLocalUserIndex" would not
        // become "I".
        return sessionValues.containsKey(strKey.toUpperCase(Locale.US));
    }

    /**
     * Adds or replaces a value in the session cache. Values whose
     * keys begin with "keep_" survive user context switches and are
     * kept until {@link #clearValues()} is called.
     *
     * @param strKey The key associated with the object
     * @param oValue The value to store
     *
     * @return Returns true if we replaced another value
     */
    public static boolean putValue(String strKey, Object oValue) {
        ObjectHolder holder = new ObjectHolder(oValue);
        // Keys are upper-cased on write, so "keep_user" and "KEEP_USER" name the same entry. This
        // returns true whenever the key existed, even if its old value was null.
        return sessionValues.put(strKey.toUpperCase(Locale.US), holder) != null;
    }

    /**
     * Removes the target value from the session cache.
     *
     * @param strKey The key of the object to remove
     *
     * @return Returns true if the object was removed
     */
    public static boolean removeValue(String strKey) {
        // Remove the object and return the result
        return sessionValues.remove(strKey.toUpperCase(Locale.US)) != null;
    }

    /**
     * Clears all values that have been stored into the session,
     * including those that begin with "keep_".
     */
    public static void clearValues() {
        // This drops keep_ values too, including the user, server, server colors, ticket and
        // feature flags.
        sessionValues.clear();
    }

    /**
     * Checks whether the current account has the provided feature (patient access only).
     * @param key the key of the feature.
     * @return true if the account has this feature enabled.
     */
    public static boolean currentPatientHasCategory(String key) {
        // The main user (index -1) has no PatientAccess, so this returns false for them.
        return Session.patientHasCategory(key, Session.getCurrentPatientAccess());
    }

    /**
     * Checks whether the account at the provided index has the provided feature.
     * @param key the key of the feature.
     * @param index the index of the patient access.
     * @return true if the account has this feature enabled.
     */
    public static boolean patientAtHasCategory(String key, int index) {
        return Session.patientHasCategory(key, Session.getPatientAccess(index));
    }

    /**
     * Checks whether the current account has any of the provided features.
     * @param keys the keys of the features, or null for no restriction.
     * @return true if keys is null or the account has one of the features enabled.
     */
    public static boolean currentPatientHasAnyCategory(Set<String> keys) {
        return Session.patientHasAnyCategory(keys, Session.getCurrentPatientAccess());
    }

    /**
     * Checks whether the account at the provided index has any of the provided features.
     * @param keys the keys of the features, or null for no restriction.
     * @param index the index of the patient access.
     * @return true if keys is null or the account has one of the features enabled.
     */
    public static boolean patientAtHasAnyCategory(Set<String> keys, int index) {
        return Session.patientHasAnyCategory(keys, Session.getPatientAccess(index));
    }

    /**
     * Checks whether the account has any of the provided features.
     * @param keys the keys of the features, or null for no restriction.
     * @param patient the patient access / account to check.
     * @return true if keys is null or the account has one of the features enabled.
     */
    private static boolean patientHasAnyCategory(Set<String> keys, IWPPatient patient) {
        // Null means no restriction. An empty set, by contrast, returns false because no key can
        // match.
        if (keys == null) {
            return true;
        }

        for (String key : keys) {
            if (Session.patientHasCategory(key, patient)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the account has the provided feature.
     * @param key the key of the feature.
     * @param patient the patient access / account to check.
     * @return true if the given account has the given feature enabled.
     */
    public static boolean patientHasCategory(String key, IWPPatient patient) {
        // This also covers null, since null is never an instance, so a missing patient has no
        // categories.
        if (!(patient instanceof PatientAccess)) {
            return false;
        }

        PatientAccess acct = (PatientAccess)patient;
        Set<String> features = acct.getEnabledFeatures();

        if (features == null) {
            return false;
        }

        for (String feature : features) {
            // The match ignores case, so key "abc" matches feature "ABC".
            if (feature.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the given 2014 feature is available.
     */
    public static boolean hasAvailable2014Feature(AuthenticateResponse.Available2014Features key) {
        // Feature flags are bit masks, and every bit of the key must be set. For raw 0b0110, key
        // 0b0100 passes, while 0b0101 fails because 0b0110 & 0b0101 = 0b0100. A missing value
        // reads as unavailable.
        Long raw = (Long)getValue(KEY_FEATURES_2014);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2015 feature is available.
     */
    public static boolean hasAvailable2015Feature(AuthenticateResponse.Available2015Features key) {
        // Same all-bits test as hasAvailable2014Feature; the 2016 to 2023 checks below follow it
        // too.
        Long raw = (Long)getValue(KEY_FEATURES_2015);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2016 feature is available.
     */
    public static boolean hasAvailable2016Feature(AuthenticateResponse.Available2016Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2016);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2017 feature is available.
     */
    public static boolean hasAvailable2017Feature(AuthenticateResponse.Available2017Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2017);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2018 feature is available.
     */
    public static boolean hasAvailable2018Feature(AuthenticateResponse.Available2018Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2018);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2019 feature is available.
     */
    public static boolean hasAvailable2019Feature(AuthenticateResponse.Available2019Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2019);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2020 feature is available.
     */
    public static boolean hasAvailable2020Feature(AuthenticateResponse.Available2020Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2020);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2021 feature is available.
     */
    public static boolean hasAvailable2021Feature(AuthenticateResponse.Available2021Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2021);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2022 feature is available.
     */
    public static boolean hasAvailable2022Feature(AuthenticateResponse.Available2022Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2022);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks whether the given 2023 feature is available.
     */
    public static boolean hasAvailable2023Feature(AuthenticateResponse.Available2023Features key) {
        Long raw = (Long)getValue(KEY_FEATURES_2023);
        return raw != null && (raw & key.getValue()) == key.getValue();
    }

    /**
     * Checks if the user has enabled provider photo access
     *
     * @return True if provider photo access is allowed
     */
    public static boolean hasProviderPhotos() {
        return Session.hasAvailable2016Feature(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }

    /**
     * Checks if the user has enabled H2G actions for this organization.
     *
     * @return True if H2G actions are enabled.
     */
    public static boolean hasH2GActions() {
        return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.H2GActions);
    }

    /**
     * Checks if the user has enabled proxy access to the MO medications feature
     *
     * @return true if the proxy access to MO meds is allowed
     */
    public static boolean isMedicationsProxyAllowed() {
        // This and isMedicationsOnlyAllowed split on proxy restriction. With the feature on,
        // exactly one of them is true; with it off, both are false.
        return isWebAppProxyRestricted() && hasMedicationsFeature();
    }

    /**
     * Checks if the user has enabled access to the MO medications feature
     *
     * @return true if the MO meds is enabled by server flag
     */
    public static boolean hasMedicationsFeature() {
        return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.MO_MEDICATIONS);
    }

    /**
     * Checks if the user is currently accessing WebApp as
     * a proxy, and the webapp is not allowed to be accessed
     * from a proxy.
     *
     * @return True if the user should not have access to WebApp content.
     */
    public static boolean isWebAppProxyRestricted() {
        return WebAppUtil.isProxyRestricted(isProxyUser());
    }

    /**
     * Checks if WebApp access is not proxy restricted and the
     * MO medications feature is enabled.
     *
     * @return True if MO medications are allowed without proxy restriction.
     */
    public static boolean isMedicationsOnlyAllowed() {
        return !isWebAppProxyRestricted() && hasMedicationsFeature();
    }

    //////////////////////////////// Begin Saved Values //////////////////////////////////////

    ////////////////////////////////   Patient Access    //////////////////////////////////////

    /**
     * Checks to see if a patient index is currently
     * valid. The main user is assumed to be index -1.
     *
     * @param index The index to check
     *
     * @return True if the index is currently valid
     */
    public static boolean isValidPatientIndex(int index) {
        // The valid range is -1 (main user) through size - 1. With three accesses, -1 to 2 pass
        // and 3 does not; with none stored, only -1 passes.
        return index >= -1 && index < getPatientAccesses().size();
    }

    /**
     * Returns the user's nickname, or an empty string if there is none.
     * @param patientIndex The index of the patient account.
     * @return The user's chosen nickname or an empty string.
     */
    public static String getPatientNickname(int patientIndex) {
        String nickname = "";
        List<PatientAccess> access = (List<PatientAccess>)getValue(KEY_PATIENT_ACCESS);
        // Index -1, out-of-range indices and null entries all give "".
        if (access != null && patientIndex >= 0 && access.size() > patientIndex && access.get(patientIndex) != null) {
            String userNickname = access.get(patientIndex).getNickname();
            if (!StringUtils.isNullOrEmpty(userNickname)) {
                nickname = userNickname;
            }
        }
        return nickname;
    }

    /**
     * Returns the current patient's nickname, or an empty string if there is none.
     * @return The user's chosen nickname or an empty string.
     */
    public static String getCurrentPatientNickname() {
        return Session.getPatientNickname(Session.getLocalUserIndex());
    }

     // Proxy Methods

    /**
     * Gets the name of the patient at a given index
     * @param index the current index
     * @return the name, given the index, or if not available
     *         returns an empty string
     */
    private static String getPatientName(int index) {
        // The main user (-1) has no entry in the access list, so the name is empty.
        if (index == -1) {
            return "";
        }

        List<PatientAccess> patients = (List<PatientAccess>)getValue(KEY_PATIENT_ACCESS);
        // Try to retrieve the user using the given index
        if (patients != null && patients.size() > index && patients.get(index) != null) {
            return patients.get(index).getName();
        }

        return "";
    }

    /**
     * Updates the patient photo at the given index.
     *
     * @param index The index to update
     * @param photo The photo's information
     */
    static void updatePatientPhoto(int index, Uri photo) {
        PatientAccess result = getPatientAccess(index);
        // Does nothing when the index has no PatientAccess, including -1.
        if (result != null) result.setPhotoUri(photo);
    }

     // Accessors

     /**
     * Retrieves the list of all available users. This is the
     * master list that is created from the Authenticate response.
     *
     * @return All available users
     */
    public static ArrayList<PatientAccess> getPatientAccesses() {
        Object patientAccessObj = getValue(KEY_PATIENT_ACCESS);
        if (patientAccessObj != null) {
            // This expects the stored list to be an ArrayList, as setPatientAccesses creates it.
            return (ArrayList<PatientAccess>)patientAccessObj;
        }
        // The empty list is not stored, so adding to it changes nothing in the session.
        return new ArrayList<>();
    }

    /**
     * Gets the current patient's access.  If the current
     * patient is the main user, this method will return
     * null.
     * @return The current patient's access
     */
    public static PatientAccess getCurrentPatientAccess() {
        int index = Session.getLocalUserIndex();
        return Session.getPatientAccess(index);
    }

    /**
     * @return the current patient access, or the user if there is none
     */
    public static IWPPerson getCurrentPerson() {
        // The main user (-1) and out-of-range indices have no PatientAccess and fall back to the
        // user, which may itself be null.
        if (getCurrentPatientAccess() == null) {
            return getUser();
        } else {
            return getCurrentPatientAccess();
        }
    }

    /**
     * Returns a new IWPPatient that holds the user information.
     * Note that this is not always a valid IWPPatient.
     * @return a patient built from the user
     */
    public static IWPPatient getCurrentPatient() {
        // Builds a new object on each call from whatever getUser returns, null included.
        return new PatientAccess(Session.getUser());
    }

    /**
     * Checks whether the person has the provided category.
     */
    public static boolean personHasCategory(String key, IWPPerson person) {
        if (person == null) {
            return false;
        } 
        
        if (person instanceof PatientAccess) {
            // Unlike patientHasCategory, this matches the key exactly, case included.
            return ((PatientAccess)person).getEnabledFeatures().contains(key);
        }

        if (person instanceof AuthenticateResponse) {
            return ((AuthenticateResponse)person).getEnabledFeatures().contains(key);
        }

        return false;
    }

    /**
     * Retrieves a single patient based on the index specified.
     *
     * @param index The index to retrieve
     * @return The patient at the specified index
     */
    public static PatientAccess getPatientAccess(int index) {
        ArrayList<PatientAccess> access = getPatientAccesses();

        // Bounds check the index
        if (access.size() <= index || index < 0) {
            // Negative indices, including -1 for the main user, and indices past the end return
            // null.
            return null;
        }

        // Return the patient if we have it
        try {
            return access.get(index);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Retrieves an IWPPerson based on the WPR account id specified.
     * A -1 (hardcoded) value is a special case that indicates the user.
     *
     * @param accountId The account id of the wanted person.
     * @return The IWPPerson from the parameter index.
     */
    public static IWPPerson getPersonByAccountId(String accountId) {
        // "-1" always means the logged-in user. With no user stored, getUserAccountId is "", so an
        // empty id matches too and null is returned.
        if ("-1".equals(accountId) || getUserAccountId().equals(accountId)) {
            return getUser();
        }
        for (PatientAccess account : getPatientAccesses()) {
            // If two accesses share an account id, the first match wins. The method returns null
            // when none matches.
            if (account.getAccountId().equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Gets the current patient's name.
     * @return The given user's name
     */
    public static String getCurrentPatientName() {
        return getPatientName(getLocalUserIndex());
    }

    /**
     * Gets the account id of a patient account.
     * If the index is specified to -1, the returned data belongs to the logged in user.
     *
     * @param index The account index to query
     * @return A string of the account id containing a number.
     */
    public static String getAccountId(int index) {
        // -1 means the logged-in user. The result is "" when that user or the indexed access is
        // missing.
        if (index == -1) {
            AuthenticateResponse user = getUser();
            return user != null ? user.getAccountId() : "";
        }
        PatientAccess patient = getPatientAccess(index);
        return patient != null ? patient.getAccountId() : "";
    }

    /** The account id of the current patient (the user's own when no proxy patient is chosen). */
    public static String getAccountId() {
        return getCurrentAccountId();
    }

    /** The person whose record is shown: the chosen patient, else the user. */
    public static IWPPerson getCurrentUser() {
        return getCurrentPerson();
    }

    /** The logged-in user as a person. */
    public static IWPPerson getUserPerson() {
        return getUser();
    }

    public static String getCurrentUserName() {
        AuthenticateResponse user = getUser();
        return user != null ? user.getFullname() : "";
    }

    public static WebServer getCurrentOrganization() {
        return getServer();
    }

    /** True when the user's own context applies: no proxy patient is chosen. */
    public static boolean shouldUseUserContext() {
        return !isCurrentPatientProxy();
    }

    /** True when linked organizations (Happy Together) are on. */
    public static boolean isMultiOrgEnabled() {
        return hasAvailable2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED);
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2020Features feature) {
        return hasAvailable2020Feature(feature);
    }

    /** True when the patient at the index has the feature (category) key. */
    public static boolean isFeatureAvailable(String key, int patientIndex) {
        return patientAtHasCategory(key, patientIndex);
    }

    public static boolean matchesCurrentPatient(Set<String> securityPoints) {
        return currentPatientHasAnyCategory(securityPoints);
    }

    public static boolean matchesPatientAt(Set<String> securityPoints, int patientIndex) {
        return patientAtHasAnyCategory(securityPoints, patientIndex);
    }

    /**
     * Gets the current user account id.
     * @return The given user's account id
     */
    public static String getCurrentAccountId() {
        // For the main user (-1) this is the user's own account id.
        return getAccountId(getLocalUserIndex());
    }

    /**
     * Gets the current user's main account id.
     *
     * @return The given user's wpr id
     */
    public static String getUserAccountId() {
        AuthenticateResponse user = Session.getUser();
        return user != null ? user.getAccountId() : "";
    }

    /**
     * Determines if the logged in user is in proxy (i.e. not currently active is the logged in user).
     */
    public static boolean isCurrentPatientProxy() {
        return isProxyIndex(getLocalUserIndex());
    }

    public static boolean isProxyPerson(IWPPerson person) {
        if (!(person instanceof IWPPatient)) {
            return false;
        }
        // This is stricter than isProxyIndex. Index 0 and persons not in the list (-1) are not
        // proxies unless the user is not a patient.
        return isProxyUser() || getPatientIndex((IWPPatient)person) > 0;
    }

    /**
     * Determines if the person using the app is using a proxy other than themselves.
     */
    public static boolean isProxyUser() {
        AuthenticateResponse user = getUser();
        // No stored user counts as not proxy.
        return user != null && !user.isPatient();
    }

    // Pass in the index of the current patient.
    public static boolean isProxyIndex(int index) {
        // Only index 0 of a patient user is non-proxy. For a patient user, 0 gives false, while 2
        // and -1 give true; for a non-patient user, every index gives true.
        return index != 0 || isProxyUser();
    }

    /**
     * Finds the index of the given IPatientAccess.
     *
     * @param value the IPatientAccess that we want the index of.
     * @return the index of the IPatientAccess, or -1 if it does not exist.
     */
    public static int getPatientIndex(IWPPatient value) {
        if (!(value instanceof PatientAccess)) {
            return -1;
        }
        // Returns -1 for values that are not a PatientAccess and for accesses not in the list.
        return Session.getPatientAccesses().indexOf((PatientAccess) value);
    }

    /**
     * Gets the index of the current patient.
     *
     * @return the stored index, or -1 (the main user) if none is stored
     */
    public static int getLocalUserIndex() {
        Integer index = (Integer)getValue(KEY_CURRENT_USER);
        // The value is absent before setPatientAccesses and after clearValues, and then reads as
        // -1. The key has no keep_ prefix, so switchUserContext has to store it again after
        // removing non-keep values.
        return index != null ? index : -1;
    }

    /**
     * Get the number of patient accesses created.
     * @return 0 if never set patient accesses
     */
    public static int getPatientAccessCount() {
        Object patientAccessObj = getValue(KEY_PATIENT_ACCESS);
        if (patientAccessObj instanceof List) {
            // Counts any stored List, and gives 0 when nothing is stored.
            return ((List)patientAccessObj).size();
        }
        return 0;
    }

    /**
     * Informs the application whether to refresh all home alerts
     * @param refresh true to refresh all home alerts
     */
    public static void setRefreshAllHomeAlerts(boolean refresh) {
        putValue(KEY_REFRESH_ALL_HOME_ALERTS, refresh);
    }

    /**
     * Informs whether to refresh all home alerts
     * @return true if we are told to refresh all home alerts
     */
    public static boolean shouldRefreshHomeAlerts() {
        Object refresh = getValue(KEY_REFRESH_ALL_HOME_ALERTS);
        // An absent value reads as false.
        return refresh != null && (boolean)refresh;
    }

    ////////////////////////////////   Profile Photo    //////////////////////////////////////

    /**
     * Clears the Patient photo that was downloaded for the account.
     *
     * @param accountIndex The index of the account to reset
     */
    public static void clearPatientPhoto(int accountIndex) {
        updatePatientPhoto(accountIndex, null);
    }

    /**
     * Gets the Patient photo at the given index.
     *
     * @param index the index of the account to retrieve the photo from.
     * @return the Patient's photo at the given index.
     */
    public static Bitmap getPatientPhoto(@NonNull Context c, int index) {
        PatientAccess result = getPatientAccess(index);
        if (result != null) return result.getPhoto(c, false);
        return null;
    }

    /**
     * Informs whether bluetooth beacons are used
     * @return true if bluetooth beacons are used
     */
    public static boolean isUsingBluetoothBeacons() {
        Object refresh = getValue(KEY_USING_BLUETOOTH_BEACONS);
        // Non-Boolean or absent values read as false. The flag getters below follow the same rule.
        return (refresh instanceof Boolean) ? (Boolean)refresh : false;
    }

    /**
     * Informs whether the copyright link is required
     * @return true if the copyright link is required
     */
    public static boolean requiresCopyrightLink() {
        Object refresh = getValue(KEY_REQUIRES_COPYRIGHT_LINK);
        return (refresh instanceof Boolean) ? (Boolean)refresh : false;
    }

    /**
     * Informs whether non-production warning should be shown
     * @return true if non-production warning should be shown
     */
    public static boolean isNonProductionWarningShown() {
        Object refresh = getValue(KEY_SHOW_NON_PRODUCTION_WARNING);
        return (refresh instanceof Boolean) ? (Boolean)refresh : false;
    }

    /**
     * Informs whether finland specific env settings should be used
     * @return true if finland specific env settings should be used
     */
    public static boolean isFinlandEnv() {
        Object finlandEnv = getValue(KEY_FINLAND_ENV);
        return (finlandEnv instanceof Boolean) ? (Boolean)finlandEnv : false;
    }

    ////////////////////////////////   Login Settings   //////////////////////////////////////

    /**
     * Gets whether the user is logged in with SAML.
     *
     * @return True if the user is logged in with SAML
     */
    public static boolean isUserLoggedInWithSaml() {
        Object loggedIn = getValue(KEY_USER_LOGGED_IN_WITH_SAML);
        return (loggedIn instanceof Boolean) ? (boolean)loggedIn : false;
    }

    /**
     * Gets whether secondary logins are disabled for the user.
     *
     * @return True if secondary logins are disabled
     */
    public static boolean isSecondaryLoginDisabled() {
        // If the user is logged in through SAML, then secondary logins are not allowed unless account settings allow them.
        if (Session.isUserLoggedInWithSaml() && !AccountSettingsHelper.isSecondaryLoginAllowedWithSaml()) {
            return true;
        }

        Object disabled = getValue(KEY_SECONDARY_LOGIN_DISABLED);
        return (disabled instanceof Boolean) ? (boolean)disabled : false;
    }

    /**
     * Returns current session ticket provided in the Authenticate response.
     *
     * @return The active ticket.
     */
    @Nullable
    public static SessionTicket getSessionTicket() {
        Object ticket = getValue(KEY_TICKET);
        // Anything other than a SessionTicket, including an absent value, gives null.
        return (ticket instanceof SessionTicket) ? (SessionTicket)ticket : null;
    }

    /**
     * Gets the user's two-factor trusted status.
     *
     * @return True if the user is trusted
     */
    public static boolean isTrusted() {
        Object trust = getValue(KEY_TRUSTED);
        // This is stored only when the login response had a two-factor status. Otherwise
        // clearValues at login leaves it absent, and this returns false.
        return (trust instanceof Boolean) ? (Boolean)trust : false;
    }

    /**
     * Checks whether or not the account allows Rx refill.
     *
     * @return True if account can use Rx refill form
     */
    public static boolean allowsRxRefill() {
        Object rxRefill = getValue(KEY_ALLOW_RX_REFILL);
        return (rxRefill instanceof Boolean) ? (Boolean)rxRefill : false;
    }

    /**
     * Retrieves the medication list from within the Session cache.
     * Will return an empty list if no medications were found in the cache.
     *
     * @return The list of medications
     */
    public static ArrayList<Medication> getMedications() {
        ArrayList<Medication> array = (ArrayList<Medication>)getValue(KEY_MEDICATIONLIST);
        // The empty list is not stored. The key has no keep_ prefix, so a user context switch also
        // empties this cache.
        return array == null ? new ArrayList<>() : array;
    }

    /**
     * Removes medication list from Session cache. This should be called if something
     * happens to the user's medication (i.e. refill / medication disabled).
     */
    public static void clearMedications() {
        removeValue(KEY_MEDICATIONLIST);
    }

    /**
     * Stores a list of Medications into the session
     * @param medications A list of Medications to store
     */
    public static void setMedications(List<Medication> medications) {

        // Store medications
        Session.putValue(KEY_MEDICATIONLIST, medications);
    }

    /**
     * Gets the user from within the Session.
     *
     * @return The user meta information. May be null.
     */
    public static AuthenticateResponse getUser() {
        // Null before storeLoginSession and after clearUser or clearValues.
        return (AuthenticateResponse)getValue(KEY_USER);
    }

    /**
     * Stores login settings into the session
     *
     * @param c        The app's context
     * @param response The response from authentication component migrated to library
     * @param orgInfo  The organization that was logged in to
     * @param authType The type of authentication used
     */
    public static void storeLoginSession(
            final Context c,
            @NonNull final com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response, @NonNull final IPhonebookEntry orgInfo,
            @NonNull final LoginRequest.AuthType authType) {

        // Order matters here. MyChartManager, the org id and the locale are set before
        // clearValues, the values are stored next, and the steps after the feature flags read them
        // back from the session.
        epic.mychart.android.library.general.
                AuthenticateResponse bcResponse = new epic.mychart.android.library.general.AuthenticateResponse(response);
        // An orgInfo that is not a WebServer leaves webServer null. That skips setOrganization,
        // the locale update and the cookie list below, and passes null to saveWebServerSettings.
        WebServer webServer = orgInfo instanceof WebServer ? (WebServer)orgInfo : null;

        MyChartManager.setServerUrl(orgInfo.getUrl());
        if (webServer != null) {
            MyChartManager.setOrganization(webServer);
        }
        MyChartManager.setLoginIdLabel(orgInfo.getLoginIdLabel());
        MyChartManager.setLoginPasswordLabel(orgInfo.getLoginPasswordLabel());
        CustomStrings.setOrgId(orgInfo.getOrgId());
        if (webServer != null) {
            LocaleUtil.updateLocale(webServer, c.getResources());
        }

        MyChartManager.setRedirectToHomeUrl(bcResponse.getHomeUrl());

        // This wipes every value, keep_ ones included, so the server and colors from saveServer
        // and the current index are gone. getServer returns null until saveServer runs again, and
        // getLocalUserIndex reads -1 until setPatientAccesses or switchUserContext.
        Session.clearValues();
        Session.putValue(KEY_WEBSITE, orgInfo.getWebsiteName());
        bcResponse.setProxySubject(false);
        Session.putValue(KEY_USER, bcResponse);
        Session.putValue(KEY_AUTH_LOG, new AuditLog());
        if (!StringUtils.isNullOrEmpty(bcResponse.getAuthUsername())) {
            // An empty username is not stored, and getPatientUsername then returns "".
            Session.putValue(KEY_PATIENT_USERNAME, bcResponse.getAuthUsername());
        }
        Session.putValue(KEY_COMMUNITY_CONSENT_STATUS, bcResponse.getCommunityConsentStatus());
        // Only token logins count as SAML; any other auth type stores false.
        Session.putValue(KEY_USER_LOGGED_IN_WITH_SAML, authType == LoginRequest.AuthType.TOKEN);
        Session.putValue(KEY_TICKET, bcResponse.getTicket());
        // getShowTerms must not be null and must name a TermsConditionsEnum constant once
        // upper-cased. Enum.valueOf throws IllegalArgumentException otherwise.
        Session.putValue(KEY_TERMS_CONDITIONS, TermsConditionsEnum.valueOf(bcResponse.getShowTerms().toUpperCase(Locale.US)));
        Session.putValue(KEY_ALLOW_RX_REFILL, bcResponse.isAllowRxRefill());
        Session.putValue(KEY_FEATURES_2011, bcResponse.getAvailable2011Features());
        Session.putValue(KEY_FEATURES_2012, bcResponse.getAvailable2012Features());
        Session.putValue(KEY_FEATURES_2013, bcResponse.getAvailable2013Features());
        Session.putValue(KEY_FEATURES_2014, bcResponse.getAvailable2014Features());
        Session.putValue(KEY_FEATURES_2015, bcResponse.getAvailable2015Features());
        Session.putValue(KEY_FEATURES_2016, bcResponse.getAvailable2016Features());
        Session.putValue(KEY_FEATURES_2017, bcResponse.getAvailable2017Features());
        Session.putValue(KEY_FEATURES_2018, bcResponse.getAvailable2018Features());
        Session.putValue(KEY_FEATURES_2019, bcResponse.getAvailable2019Features());
        Session.putValue(KEY_FEATURES_2020, bcResponse.getAvailable2020Features());
        Session.putValue(KEY_FEATURES_2021, bcResponse.getAvailable2021Features());
        Session.putValue(KEY_FEATURES_2022, bcResponse.getAvailable2022Features());
        Session.putValue(KEY_FEATURES_2023, bcResponse.getAvailable2023Features());

        Session.putValue(KEY_SHOW_NON_PRODUCTION_WARNING, bcResponse.isShowNonProductionWarning());
        Session.putValue(KEY_FINLAND_ENV, bcResponse.isFinlandEnv());
        Session.putValue(KEY_USING_BLUETOOTH_BEACONS, bcResponse.isUsingBluetoothBeacons());
        Session.putValue(KEY_REQUIRES_COPYRIGHT_LINK, bcResponse.requiresCopyrightLink());

        // Two-factor values are only stored when the user has a two-factor status
        if (bcResponse.getTwoFactorStatus() != null) {
            Session.putValue(KEY_STATUS, bcResponse.getTwoFactorStatus());
            Session.putValue(KEY_ALLOWED, bcResponse.getTwoFactorAllowedDestinations());
            Session.putValue(KEY_TRUSTED, bcResponse.isAllowTrustedDevices());
            // Empty masked values are skipped, leaving their keys absent.
            if (!StringUtils.isNullOrEmpty(bcResponse.getMaskedEmail())) {
                Session.putValue(KEY_MASKED_EMAIL, bcResponse.getMaskedEmail());
            }
            if (!StringUtils.isNullOrEmpty(bcResponse.getMaskedPhone())) {
                Session.putValue(KEY_MASKED_PHONE, bcResponse.getMaskedPhone());
            }
        }

        IdleTimer.setDeviceTimeout(bcResponse.getDeviceTimeout());
        IdleTimerHelper.setTicketTimeout(bcResponse.getTicketTimeout());

        SpringboardHelper.initialize();

        PushAlertManager.getInstance().onLogin();

        FileUtil.clearTempFiles(c);
        FileUtil.clearSharedFiles(c);

        AuthenticateResponse user = Session.getUser();
        if (user != null) {
            if (webServer != null) {
                // getUser returns the response stored above, and its allowed hosts become the web
                // server's cookie list.
                ArrayList<String> cookies = user.getAllowedHosts();
                webServer.setCookieList(cookies);
            }
        }

        PreloginTasks.saveWebServerSettings(c, webServer);
        // This receives the response stored above and the possibly null webServer.
        PreloginTasks.updateContextProviders(webServer, user);
        PreloginTasks.updateInterconnectUrl();

        // Reads the 2019 flags stored above, so this has to stay after those puts.
        if(Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.H2GAffiliateBranding)) {
            PreloginTasks.setAffiliateBranding();
        }

        // Uses the org id set near the top of this method.
        GoogleFitJobScheduler.updateServerUrl(c, CustomStrings.getOrgId(), MyChartManager.getUrlForWebServices());
    }

    /**
     * Gets the Terms and Conditions status of the user
     *
     * @return The Terms and Conditions status, or UNKNOWN if none is stored
     */
    public static TermsConditionsEnum getTermsConditions() {
        TermsConditionsEnum termsConditions = (TermsConditionsEnum)getValue(KEY_TERMS_CONDITIONS);
        // An absent value reads as UNKNOWN.
        return termsConditions == null ? TermsConditionsEnum.UNKNOWN : termsConditions;
    }

    /**
     * Removes the user from the session.
     */
    public static void clearUser() {
        removeValue(KEY_USER);
    }

    /**
     * Gets the authenticated user's username.
     *
     * @return The user's login name
     */
    public static String getPatientUsername() {
        String username = (String)getValue(KEY_PATIENT_USERNAME);
        return username == null ? "" : username;
    }

    /**
     * Sets the Community consent status.
     *
     * @param communityConsentStatus The community consent status information
     */
    public static void setCommunityConsentStatus(CommunityConsentStatus communityConsentStatus) {
        Session.putValue(KEY_COMMUNITY_CONSENT_STATUS, communityConsentStatus);
    }

    /**
     * Gets the community consent status information
     *
     * @return CommunityConsentStatus
     */
    public static CommunityConsentStatus getCommunityConsentStatus() {
        Object status = getValue(KEY_COMMUNITY_CONSENT_STATUS);
        // An absent value, including a null status from the login response, reads as NoStatus.
        return status != null ? (CommunityConsentStatus)status : CommunityConsentStatus.NoStatus;
    }

    ///////////////////////////////// Begin Saved Objects ///////////////////////////////////////

    /**
     * Get the server from the Session.
     *
     * @return The server we are currently using
     */
    public static WebServer getWebServer() {
        return getServer();
    }

    public static AuthenticateResponse getAuthenticateResponse() {
        return getUser();
    }

    public static WebServer getServer() {
        return (WebServer)getValue(KEY_SERVER);
    }

    /**
     * Save the selected server and color configuration to the session.
     *
     * @param server The server to save
     */
    public static void saveServer(Context context, WebServer server) {
        // Both values use keep_ keys, so they survive user switches but not clearValues, which
        // storeLoginSession calls.
        Session.putValue(KEY_SERVER, server);
        Session.putValue(KEY_SERVER_COLORS, new ServerColors(context, server));
    }

    /**
     * Gets the ServerColors object.
     *
     * @return The ServerColors object.
     */
    public static ServerColors getServerColors() {
        return (ServerColors)getValue(KEY_SERVER_COLORS);
    }

    /**
     * Gets the branding name
     * @return The branding name.
     */
    public static String getMyChartBrandName() {
        Object brandname = getValue(KEY_MYCHART_BRAND_NAME);
        return brandname == null ? "" : (String)brandname;
    }

    /**
     * Gets the website Name
     * @return The website Name.
     */
    public static String getWebsiteName() {
        Object websiteName = getValue(KEY_WEBSITE);
        return websiteName == null ? "" : (String)websiteName;
    }

    public static int getThemeResource() {
        ServerColors serverColors = Session.getServerColors();
        // Without ServerColors, for instance before saveServer, the light theme is used.
        return serverColors == null ? R.style.MyChartTheme_Light : serverColors.getTheme().getThemeResource();
    }

    /**
     * Retrieves the upcoming appointment links keyed by FDI id.
     *
     * @return The upcoming appointment links
     */
    public static HashMap<String, CustomFeature> getUpcomingApptLinks() {
        // Null until setUpcomingApptLinks runs.
        return (HashMap<String, CustomFeature>)getValue(KEY_UPCOMING_APPOINTMENT_LINKS);
    }

    public static void setUpcomingApptLinks(List<CustomFeature> value) {
        // Key the features by fdiId, skipping those without one.
        HashMap<String, CustomFeature> upcomingApptLinks = new HashMap<>();
        // value must not be null. Features with a null or empty fdi id are dropped, and for a
        // duplicate id the later feature replaces the earlier one.
        for (CustomFeature item: value) {
            if (item.getFdiId() != null && !"".equals(item.getFdiId())) {
                upcomingApptLinks.put(item.getFdiId(), item);
            }
        }

        // Store the upcoming appointment links
        Session.putValue(KEY_UPCOMING_APPOINTMENT_LINKS, upcomingApptLinks);
    }

    /**
     * Clear the FlowsheetCaches from Session
     */
    public static void clearFlowsheetCaches() {
        // Only the flowsheet caches are removed; other values stay.
        removeValue(KEY_FLOWSHEET_READINGS);
        removeValue(KEY_FLOWSHEET_READINGS_FULL_MAP);
        removeValue(KEY_FLOWSHEET_LAST_READINGS);
        removeValue(KEY_FLOWSHEET_ADJUSTED_ROWS);
    }

    /**
     * Get the FlowsheetReadings from the Session cache.
     * The readings are kept per tracker id within a map stored in the Session.
     *
     * @param trackerId The id of the flowsheet to retrieve readings for
     * @return FlowsheetReadings The readings for the flowsheet whose ID matches the trackerId parameter.
     */
    @Nullable
    public static List<FlowsheetReading> getFlowsheetReadings(String trackerId) {
        Object flowsheetObj = getValue(KEY_FLOWSHEET_READINGS);
        if (flowsheetObj == null) {
            // Null both when no readings were ever stored and when this tracker has none.
            return null;
        }

        Map<String, List<FlowsheetReading>> flowsheetReadings = (Map<String, List<FlowsheetReading>>)flowsheetObj;
        return flowsheetReadings.get(trackerId);
    }

    /**
     * Sets the FlowsheetReadings into the Session cache.
     * The readings are kept per tracker id within a map stored in the Session.
     *
     * @param flowsheetReadings The flowsheet readings to store
     */
    public static void setFlowsheetReadings(String trackerId, List<FlowsheetReading> flowsheetReadings) {
        Object flowsheetObj = getValue(KEY_FLOWSHEET_READINGS);
        // Instantiate the map if and only if we have yet to set flowsheet readings into the map
        if (flowsheetObj == null) {
            // The outer map is created and stored only on first use. Later calls edit the map read
            // back from the session.
            flowsheetObj = new HashMap<String, List<FlowsheetReading>>();
            putValue(KEY_FLOWSHEET_READINGS, flowsheetObj);
        }

        Map<String, List<FlowsheetReading>> flowsheetReadingsMap = (Map<String, List<FlowsheetReading>>)flowsheetObj;
        // Be sure to clear any existing flowsheet readings before instantiating the flowsheet readings
        flowsheetReadingsMap.remove(trackerId);
        flowsheetReadingsMap.put(trackerId, flowsheetReadings);
    }

    /**
     * Gets the map of last readings for the given tracker, creating an
     * empty one if none exists yet.
     * @return a Map<String, Date> kept for the given tracker id.
     */
    public static Map<String, Date> getFlowsheetLastReadings(String trackerId) {
        Object flowsheetObj = getValue(KEY_FLOWSHEET_LAST_READINGS);
        if (flowsheetObj == null) {
            flowsheetObj = new HashMap<String, Map<String, Date>>();
            putValue(KEY_FLOWSHEET_LAST_READINGS, flowsheetObj);
        }

        Map<String, Map<String, Date>> flowsheetLastReadingsMap = (Map<String, Map<String, Date>>)flowsheetObj;
        // Never returns null, because missing outer or per-tracker maps are created on demand.
        return flowsheetLastReadingsMap.computeIfAbsent(trackerId, Session::newFlowsheetLastReadingsMap);
    }

    /**
     * trackerId is unused; the parameter lets the method serve as computeIfAbsent's mapping
     * function.
     */
    private static Map<String, Date> newFlowsheetLastReadingsMap(String trackerId) {
        return new HashMap<String, Date>();
    }

    /**
     * @return A Map of String Row ID to FlowsheetRowWithReadings kept for the given tracker id.
     */
    public static Map<String, FlowsheetRowWithReadings> getFlowsheetReadingsFullMap(String trackerId) {
        Object flowsheetObj = getValue(KEY_FLOWSHEET_READINGS_FULL_MAP);
        if (flowsheetObj == null) {
            flowsheetObj = new HashMap<String, Map<String, FlowsheetRowWithReadings>>();
            putValue(KEY_FLOWSHEET_READINGS_FULL_MAP, flowsheetObj);
        }

        Map<String, Map<String, FlowsheetRowWithReadings>> flowsheetReadingsFullMap = (Map<String, Map<String, FlowsheetRowWithReadings>>)flowsheetObj;
        // Same on-demand creation as getFlowsheetLastReadings, so this never returns null.
        return flowsheetReadingsFullMap.computeIfAbsent(trackerId, Session::newFlowsheetReadingsFullMap);
    }

    private static Map<String, FlowsheetRowWithReadings> newFlowsheetReadingsFullMap(String trackerId) {
        return new HashMap<String, FlowsheetRowWithReadings>();
    }

    public static List<FlowsheetRowWithReadings> getFlowsheetAdjustedRows(String trackerId) {
        Object flowsheetObj = getValue(KEY_FLOWSHEET_ADJUSTED_ROWS);
        if (flowsheetObj == null) {
            flowsheetObj = new HashMap<String, List<FlowsheetRowWithReadings>>();
            putValue(KEY_FLOWSHEET_ADJUSTED_ROWS, flowsheetObj);
        }

        Map<String, List<FlowsheetRowWithReadings>> adjustedRowsMap = (Map<String, List<FlowsheetRowWithReadings>>)flowsheetObj;
        // Same on-demand creation as getFlowsheetLastReadings, so this never returns null.
        return adjustedRowsMap.computeIfAbsent(trackerId, Session::newAdjustedRowsList);
    }

    private static List<FlowsheetRowWithReadings> newAdjustedRowsList(String trackerId) {
        return new ArrayList<>();
    }

    /**
     * Goes through getFlowsheetAdjustedRows, so the list for a new tracker is created first.
     */
    public static void addAdjustedRow(String trackerId, FlowsheetRowWithReadings r) { getFlowsheetAdjustedRows(trackerId).add(r); }

    /**
     * Gets the patient context of the current server, user and patient.
     *
     * @return The current patient context
     */
    public static PatientContext getPatientContext() {
        // At index -1 getCurrentPatientAccess is null, so the context is built with no patient
        // access.
        return ContextProvider.getInstance().createPatientContext(getServer(), getUser(), getCurrentPatientAccess());
    }

    /**
     * Gets the user context of the current server and user.
     *
     * @return The current user context
     */
    public static UserContext getUserContext() {
        return ContextProvider.getInstance().createUserContext(getServer(), getUser());
    }

    //////////////////////////////// End Session Values //////////////////////////////////////////
}
