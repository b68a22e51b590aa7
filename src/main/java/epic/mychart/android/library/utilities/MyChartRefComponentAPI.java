/*
 * Bridges the host application's shared component interfaces to this library's own session, device
 * storage, branding and screen classes. Most methods forward to a static helper such as the
 * session, the device store or the app manager, so any shared state lives in those helpers and not
 * in this class, which has no fields. Intent and fragment builders first run a matching access
 * check and return null unless that check gives ACCESS_ALLOWED. Billing and estimate screens pass
 * through createWebArgs and then either a web view fragment factory or buildWebViewBundle.
 * Phonebook loading is callback based, and account switching through selectAccount needs a stored
 * authenticate response.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.ITrackMyHealthComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.billing.BillingWebViewFragmentManager;
import epic.mychart.android.library.community.CommunityUpdateManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.BrandingLoader;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ThemeHelper;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryFragment;
import epic.mychart.android.library.medications.MedicationsFragment;
import epic.mychart.android.library.medications.MedicationsWebViewFragmentManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.EulaActivity;
import epic.mychart.android.library.prelogin.PreferredProvidersActivity;
import epic.mychart.android.library.prelogin.PreloginTasks;
import epic.mychart.android.library.prelogin.TermsConditionsActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.ProviderCardView;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * One stateless object serves every implemented interface, so a caller that looks up any of these
 * component keys may get this same class, and each method reads live values from static helpers on
 * every call.
 */
public class MyChartRefComponentAPI implements IMyChartRefComponentAPI, IQuestionnairesBridgingComponentAPI, IAppointmentComponentAPI, ITrackMyHealthComponentAPI, IHealthSummaryBridgingComponentAPI, ITestResultDetailComponentAPI, IMedicationsBridgingComponentAPI, IH2GManageMyAccountComponentAPI, IApplicationComponentAPI, IH2GOrgPopupComponentAPI, INativeMessagesComponentAPI, IBillingComponentAPI, IAuthenticationComponentHostingApplication {

    /**
     * Maps the new person to an account id and switches the session to it, then hides the "now"
     * feature through that component if one is registered.
     */
    @Override
    public void onPersonChanged(Context context, IPEPerson person) {
        // Only a patient carries an account id; any other person, or null, falls back to "-1",
        // which selectAccount treats as the embedded session.
        IPEPatient patient = person instanceof IPEPatient ? (IPEPatient)person : null;
        String wprId = patient != null ? patient.getWPRID() : "-1";
        
        // The boolean that selectAccount returns is ignored, so a failed switch still goes on to
        // hide the "now" feature.
        selectAccount(context, wprId);

        // The provider returns null when no component is registered under this key, so the
        // visibility call is skipped rather than failing.
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponentAPI != null) {
            myChartNowComponentAPI.setNowVisible(false);
        }
        
    }

    @Override
    public boolean isEpicApp() {
        return MyChartManager.isEpicSubmittedApp();
    }

    @Override
    public boolean isSelfSubmittedApp() {
        return MyChartManager.isSelfSubmittedApp();
    }

    /**
     * True unless the app is self-submitted; a self-submitted app counts as onboarded only once
     * its server reports a prelogin build. isOnboardingLimited returns the opposite of this value.
     */
    @Override
    public boolean isOnboardingComplete() {
        WebServer webServer = Session.getWebServer();
        
        return !MyChartManager.isSelfSubmittedApp() || webServer.isHasPreloginBuild();
    }

    @Override
    public void refreshCommunity(final Context context) {
        CommunityUpdateManager.refresh(context);
    }

    @Override
    public String getLoginPrompt(boolean isEpicApp) {
        return LocaleUtil.getLoginPrompt(isEpicApp);
    }

    @Override
    public void showSessionExpiredDialog(final Context context) {
        KeyStoreCrypto.deleteKeyEntry("MyChart_TokenKey");
    }

    /**
     * Builds the list synchronously from whatever servers the helper holds at the moment of the
     * call; unlike fetchPhonebookEntries it starts no load.
     */
    @Override
    public List<IAuthenticationComponentAPI.IPhonebookEntry> getPhonebookEntries() {
        List<IAuthenticationComponentAPI.IPhonebookEntry> entries = new ArrayList<>();

        // Each server is added as it stands, because the server type is itself a phonebook entry.
        for (WebServer entry : PhonebookHelper.getInstance().getServers()) {
            entries.add(entry);
        }

        return entries;
    }
    
    /**
     * Biometric login is only offered on top of passcode login, so the result is empty, passcode
     * alone, or passcode then biometric, in that order.
     */
    @Override
    public List<SecondaryLoginMethod> getSecondaryLoginMethods(Context context) {
        List<SecondaryLoginMethod> methods = new ArrayList<>();
        
        // When passcode is unavailable the biometric check is never reached, even on a device that
        // supports biometrics.
        if (AccountSettingsHelper.isPasscodeAvailable()) {
            methods.add(SecondaryLoginMethod.PASSCODE);
            if (BiometricUtils.isBiometricAvailable(context)) {
                methods.add(SecondaryLoginMethod.BIOMETRIC);
            }
        }
        
        return methods;
    }

    @Override
    public void performAsyncLoginTasks(Context context) {
        PreloginTasks.performAsyncLoginTasks(context);
    }
    
    @Override
    public void performLoadingBrandingTasks(Context context) {
        PreloginTasks.performLoadingBrandingTasks(context);
    }

    @Override
    public void onMaxAttemptsReachedForBiometrics(Context context, String username) {
        DeviceStore.disableBiometrics(context, username);
    }

    @Override
    public void onInitialLoginCompleted(Context context, com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response, IAuthenticationComponentAPI.IPhonebookEntry entry, IAuthenticationComponentAPI.LoginRequest.AuthType authType) {
        Session.storeLoginSession(context, response, entry, authType);
    }

    @Override
    public void onPatientsLoaded(List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> patients) {
        Session.setPatientAccesses(patients);
    }
    
    /**
     * Adapts the full load response to a plain list: a failed load reaches the listener as null,
     * and a successful one as the response's entry list, which can include the custom server
     * entry.
     */
    @Override
    public void fetchPhonebookEntries(final Context context, final OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> listener) {
        loadPhonebookEntries(context, response -> notifyPhonebookLoaded(listener, response));
    }

    @Override
    public void refreshSession() {
        DeviceStore.clearAccessToken(Session.getAccountId());
    }


    @Override
    public void clearCachedSession(Context context) {
        DeviceStore.resetPasscodeForOrg(context);
        DeviceStore.disableBiometricsForOrg(context);
    }

    @Override
    public void setRememberedLogin(String username, String credential, boolean remember) {
        DeviceStore.storeValue(username, credential, remember);
    }

    @Override
    public void setAutoLoginEnabled(boolean isEnabled) {
        DeviceStore.setStoredFlag(isEnabled);
    }

    @Override
    public void setLastLoginUsername(String username) {
        DeviceStore.setUsernameForCurrentOrg(username);
    }

    @Override
    public void rememberUsername(String username, boolean ignoredRemember) {
        UsernameStore.remember(username, true);
    }

    @Override
    public void removeSavedUsername(String username) {
        DeviceStore.resetBiometricFailureCount(username);
    }

    /**
     * Any exception thrown while reading the manager's custom server setting is printed and
     * reported as true.
     */
    @Override
    public boolean isCustomServerConfigured() {
        try {
            return MyChartManager.getMyChartManager().isCustomServerEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public List<String> getSavedUsernames() {
        List<String> usernames = new ArrayList<>();
        
        usernames.add("MYCHART");
        usernames.add("MYCHART ANDROID");

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        
        if (applicationComponentAPI != null && !applicationComponentAPI.isSelfSubmittedApp() && !applicationComponentAPI.isEpicApp()) {
            usernames.add("MYCHART ANDROID MAIN APP ONLY");
        }

        String branding = null;
        
        if (applicationComponentAPI != null) {
            branding = applicationComponentAPI.getApplicationKey();
        }

        if (!StringUtils.isNullOrEmpty(branding)) {
            usernames.add(branding);
        }

        return usernames;
    }

    /**
     * Returns true only the first time it is called for the stored preference and false on every
     * call after that.
     */
    @Override
    public boolean getAndMarkNotificationPermissionPrompt(Context context) {
        // The old value is read before the flag is written, so the very first call sees the
        // default false and the method returns true.
        boolean hasMarkedThisPrompt = PreferencesStore.getBoolean("Preference_Show_Notification_Prompt", false);
        PreferencesStore.putBoolean("Preference_Show_Notification_Prompt", true);
        return !hasMarkedThisPrompt;
    }

    @Override
    public boolean biometricTokenExists(String username) {
        return DeviceStore.hasBiometricToken(username);
    }

    @Override
    public void saveCredentials(String username, String password) {
        DeviceStore.saveCredentials(username, password);
    }

    @Override
    public String getLastLoginUsername() {
        return DeviceStore.getUsernameForCurrentOrg();
    }

    @Override
    public String getDeviceLoginToken(String username) {
        return DeviceStore.getToken(username);
    }

    @Override
    public void handleCommunityAction(String action) {
        CommunityUpdateManager.getInstance().handleAction(action);
    }

    @Override
    public String getDeviceUsername() {
        return DeviceStore.getUsernameForCurrentOrg();
    }

    @Override
    public AsyncTask startLoginTask(String username, String password) {
        return AccountSettingsHelper.startLoginTask(username, password, null);
    }

    @Override
    public String getDeviceBiometricLoginToken(String username, Cipher cipher) {
        return DeviceStore.decryptBiometricToken(username, cipher);
    }

    @Override
    public String getDeviceTokenLoginUsername(String username) {
        return DeviceStore.getUsername(username);
    }

    @Override
    public void updateBiometricTokenAndSyncWithPasscodeToken(String s) {
        DeviceStore.syncBiometricToken(s);
    }

    @Override
    public boolean isRememberMeEnabled() {
        return DeviceStore.isStoredFlagSet();
    }

    @Override
    public int tryPasscodeLogin(Context context, String username, String deviceLoginToken) {
        return DeviceStore.verifyPasscodeAttempt(context, username, deviceLoginToken);
    }

    /**
     * True when a username is stored for the current organisation and it differs, ignoring case,
     * from the logged-in patient's username; an empty stored username gives false whatever the
     * session holds.
     */
    @Override
    public boolean isDeviceLinked() {
        return !StringHelper.isEmpty(DeviceStore.getUsernameForCurrentOrg()) && !StringHelper.equalsIgnoreCaseNullable(Session.getPatientUsername(), DeviceStore.getUsernameForCurrentOrg());
    }

    @Override
    public void clearLoginState() {
        DeviceStore.clearLoginState();
    }

    @Override
    public void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry server, boolean isFirstTokenAuth, String username, IAuthenticationComponentHostingApplication.IThemeListener themeListener) {
        BrandingLoader.loadTheme(server, isFirstTokenAuth, username, themeListener);
    }

    @Override
    public Cipher getBiometricLoginCipher() throws InvalidKeyException {
        return KeyStoreCrypto.getBiometricLoginCipher();
    }

    @Override
    public String getApplicationKey() {
        return MyChartManager.getApplicationKey();
    }

    @Override
    public String getOrgId(Context context) {
        return WebServer.getCurrentServer(context).getOrgId();
    }

    @Override
    public boolean isValidUsername(String s) {
        return DeviceStore.recordBiometricFailure(s);
    }
    
    @Override
    public UserContext getUserContext() {
        return Session.getUserContext();
    }

    /**
     * Returns null unless the questionnaire access check passes, so callers must handle a missing
     * intent.
     */
    @Override
    public Intent createQuestionnaireIntent(PatientContext patientContext, Context context,
                                            String FHIRUrl, String FHIRToken, String questionnaireId) {
        if (checkQuestionnaireAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return PatientAssignedQuestionnaireWebViewActivity.makeIntent(context, FHIRUrl, FHIRToken, questionnaireId);
    }
    
    /**
     * Only checks that a patient and organisation are present; unlike the other access checks it
     * tests no security point and no server feature.
     */
    public ComponentAccessResult checkQuestionnaireAccess(PatientContext patientContext) {
        // Check that we're logged in
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * The target organisation is built from the id argument alone and marked internal; the patient
     * context only gates access and is not passed on.
     */
    @Override
    public Intent getAppointmentIntent(PatientContext patientContext, Context context, String appointmentId, String orgId) {
        if (checkAppointmentDetailsAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        OrganizationInfo organizationInfo = new OrganizationInfo();
        organizationInfo.setOrganizationId(orgId);
        organizationInfo.setExternal(false);

        return FutureAppointmentFragment.makeIntent(context, appointmentId, false, organizationInfo, null, null);
    }

    /**
     * Scheduling access is decided by the appointment service alone, so this check takes no
     * patient context and never returns NOT_AUTHENTICATED.
     */
    @Override
    public Intent getSchedulingIntentForProvider(Context context, IAppointmentProvider provider) {
        if (checkSchedulingAccess() != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return WebSchedulingActivity.createCareTeamIntent(context, provider);
    }

    /**
     * The patient context argument is unused beyond this method's signature; the scheduling screen
     * receives an internal organisation and null for its two optional arguments.
     */
    @Override
    public Intent getSchedulingIntent(PatientContext patientContext, Context context, String schedulingId) {
        if (checkSchedulingAccess() != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return WebSchedulingActivity.createTicketSchedulingIntent(context, schedulingId, null, null, new OrganizationInfo(false));
    }

    /**
     * Health reminder scheduling and marking a topic complete share one check, which needs the
     * HEALTHREMINDERS security point and server support for marking topics complete.
     */
    @Override
    public Intent getHealthReminderSchedulingIntent(PatientContext patientContext, Context context, String id, String title, boolean flag) {
        if (checkHealthReminderAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return WebSchedulingActivity.createProcedureIntent(context, id, title, flag);
    }

    @Override
    public Intent getHealthAdvisoryMarkCompleteIntent(PatientContext patientContext, Context context, String id, String name, String detail, String extra) {
        if (checkHealthReminderAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return HealthAdvisoryMarkCompleteActivity.makeIntent(context, id, name, detail, extra);
    }

    /**
     * Gated by checkECheckinAccess, so a patient without the ECHECKIN security point gets null
     * instead of an intent.
     */
    @Override
    public Intent getECheckInIntent(PatientContext patientContext, Context context, String appointmentId) {
        if (checkECheckinAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return WebCheckInOnlineActivity.createCheckInIntent(context, appointmentId, new OrganizationInfo(false), null, Boolean.FALSE, null);
    }
    
    @Override
    public boolean isBridgingAvailable() {
        return Session.isMedicationsOnlyAllowed();
    }

    /**
     * Either APPTDETAILS or PREADMISSION is enough; MISSING_SECURITY is returned only when the
     * patient has neither.
     */
    public ComponentAccessResult checkAppointmentDetailsAccess(PatientContext patientContext) {
        // Check that we're logged in
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getPatient().hasSecurityPoint("APPTDETAILS") && !patientContext.getPatient().hasSecurityPoint("PREADMISSION")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    public ComponentAccessResult checkSchedulingAccess() {
        if (!AppointmentService.hasSchedulingAccess()) {
             return ComponentAccessResult.MISSING_SECURITY;   
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public String getAppVersion(Context context) {
        return AppVersion.getVersionName();
    }

    @Override
    public Intent createTrackMyHealthIntent(PatientContext patientContext, Context context) {
        if (checkFlowsheetAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        
        return TrackMyHealthActivity.makeIntent(context);
    }

    /**
     * Checks run in a fixed order, so a patient lacking the PTENTDFLSH point gets MISSING_SECURITY
     * even when the server also lacks the feature, and MISSING_SERVER_UPDATE is reported only once
     * security passes.
     */
    public ComponentAccessResult checkFlowsheetAccess(PatientContext patientContext) {
        // Check that we're logged in
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getPatient().hasSecurityPoint("PTENTDFLSH")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ENTERED_FLOWSHEETS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }


    @Override
    public Fragment getHealthSummaryFragment(Context context) {
        return Fragment.instantiate(context, HealthSummaryFragment.class.getName());
    }

    /**
     * Builds the detail intent and adds the contexts and display values as extras; the activity
     * factory may return null, in which case no extras are added and null is returned.
     */
    @Override
    public Intent createTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String id, String testResultName, IOrganizationInfo fromOrganizationInfo, String detailId, String activityTitle, boolean logEncounterCsn) {
        if (getTestResultDetailAccess(patientContext, fromOrganizationInfo) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }

        // The Dxr flag is computed from the link type value, and a null source organisation always
        // counts as not Dxr.
        boolean fromDxr = fromOrganizationInfo != null && fromOrganizationInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue();
        
        if(patientContext.getPatient() == null) return null;

        // The cast assumes the session's patient type also carries a patient index, which the
        // activity uses to pick the patient record.
        Intent intent = TestResultDetailActivity.makeIntent(context, ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex(), id, detailId, fromDxr);
        if(intent != null){

            intent.putExtra("patientContext", patientContext);
            intent.putExtra("encounterContext", encounterContext);

            intent.putExtra("id", id);
            // A null source organisation is replaced by an empty organisation object, so the
            // receiving screen always finds this extra.
            intent.putExtra("fromOrganization", fromOrganizationInfo != null ? new OrganizationInfo(fromOrganizationInfo) : new OrganizationInfo());
            intent.putExtra("testResultName", testResultName);
            intent.putExtra("activityTitle", activityTitle);
            intent.putExtra("logencountercsn", logEncounterCsn);
        }

        return intent;
    }

    /**
     * A patient without LABDETAILS is still allowed when the result comes from a Dxr-linked
     * organisation; for example, a null source organisation plus no LABDETAILS gives
     * MISSING_SECURITY.
     */
    @Override
    public ComponentAccessResult getTestResultDetailAccess(PatientContext patientContext, IOrganizationInfo fromOrganizationInfo) {
        // Check that we're logged in
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        
        if (!patientContext.getPatient().hasSecurityPoint("LABDETAILS") && (fromOrganizationInfo == null || fromOrganizationInfo.getOrganizationLinkType() != PEOrganizationInfo.OrganizationLinkType.Dxr.getValue())) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Chooses between the web medications list and the native fragment. The web version is used
     * only when the session allows medications only and a user context can be built; every other
     * case, including a null user context, falls through to the native fragment.
     */
    @Override
    public Fragment getBridgingFragment() {
        if (Session.isMedicationsOnlyAllowed()) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getAuthenticateResponse());
            // The patient context may be null here; only the user context decides whether the web
            // fragment is built.
            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getWebServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());

            if (uc != null) {
                return MyChartWebViewFragment.createWithDefaults(
                        new MyChartWebArgs(
                                uc,
                                pc,
                                "medslist",
                                null),
                        new MedicationsWebViewFragmentManager(),
                        null,
                        MyChartWebViewFragment.ButtonStyle.NONE);
            }
        }

        return MedicationsFragment.createFragment();
    }

    /**
     * Returns null unless a patient and organisation are present, and falls back to the
     * manage-my-account community context when none is given.
     */
    @Override
    public Intent getCommunityIntent(PatientContext patientContext, Context context, CommunityUpdateContext communityUpdateContext) {
        if(patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null){
            return null;
        }

        if(communityUpdateContext == null){
            communityUpdateContext = CommunityUpdateContext.MANAGEMYACCOUNT;
        }
        
        return CommunityUtil.getCommunityIntent(context, communityUpdateContext);
    }

    @Override
    public boolean isCommunityEnabled() {
        return CommunityUtil.isCommunityEnabled();
    }

    @Override
    public boolean isBrandedApplication() {
        return MyChartManager.isBrandedApp();
    }

    @Override
    public Intent createNativeMessageIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider provider) {
        return ComposeActivity.makeIntent(context, provider);
    }

    /**
     * Wraps the loose provider fields in a provider object and returns the built card view;
     * despite its name this overload returns a view, not an intent.
     */
    @Override
    public View createNativeMessageIntent(Context context, String providerId, String name, String specialty, String location, String phone, boolean canLetters, boolean canFlowsheet, boolean canMyChartNow, boolean isHiddenProvider, String myChartNowMessage, boolean isElectronic, String visitId, String visitDepartment) {
        Provider provider = new Provider(providerId, name, specialty, location, phone, canLetters, canFlowsheet, canMyChartNow, isHiddenProvider, myChartNowMessage, isElectronic, visitId, visitDepartment, false);
        ProviderCardView providerCard = new ProviderCardView(context, provider, false, false);
        return providerCard.build();
    }

    /**
     * Maps the host's yes or no decision onto exactly one of the two completion callbacks.
     */
    private static void handleDisclosureResult(IOnProminentDisclosuresCompleted handler, boolean shouldContinue) {
        if (shouldContinue) {
            handler.onAccepted();
        } else {
            handler.onSkipped();
        }
    }

    /**
     * Returns true only when the host application has a disclosure listener and that listener
     * reports that it took the request; false tells the caller that no disclosure was shown and it
     * must carry on by itself.
     */
    @Override
    public boolean requestPermissionsWithDisclosure(Context context, String[] permissions, final IOnProminentDisclosuresCompleted handler) {

        if ((WPAPIApplication.getApplication() != null)) {
            IWPProminentDisclosureListener listener = WPAPIApplication.getApplication().getProminentDisclosureListener();
            // The short-circuit matters: when the listener is null its handler is never called and
            // the method returns false.
            if (listener != null &&
                    listener.handleProminentDisclosure(
                            context,
                            permissions,
                            handleContinue -> handleDisclosureResult(handler, handleContinue)
                    )) {
                return true;
            }
        }

        return false;
    }

    @Override
    public androidx.fragment.app.DialogFragment createDataSourceDialog(List<PEOrganizationInfo> organizations, String title, boolean flag) {
        return H2GDataSourceFragment.newInstance(organizations, title, false, true, flag);
    }

    /**
     * Same dialog as createDataSourceDialog with the final flag fixed to true.
     */
    @Override
    public androidx.fragment.app.DialogFragment createDefaultDataSourceDialog(List<PEOrganizationInfo> organizations, String title) {
        return createDataSourceDialog(organizations, title, true);
    }
    
    @Override
    public Locale getLocale() {
        return LocaleUtil.getLocale();
    }

    /**
     * Returns null when no user context can be built, otherwise a refreshable web view fragment
     * for the accounts path with a close button and the billing fragment manager.
     */
    @Override
    public MyChartWebViewFragment getBillingAccountsFragment(Context context, PatientContext patientContext) {
        MyChartWebArgs webArgs = createWebArgs("accounts", patientContext, null);
        if (webArgs == null) { return null; }
        return MyChartWebViewFragment.createWithRefresh(
                webArgs,
                new BillingWebViewFragmentManager(),
                BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }


    /**
     * Builds the arguments bundle for a billing web view; the title argument is used as the web
     * path, while the bundle's displayed title always comes from the billing accounts feature
     * name.
     */
    public Bundle getBillingBundle(Context context, String title, PatientContext patientContext, List<Parameter> parameters) {
        MyChartWebArgs webArgs = createWebArgs(title, patientContext, parameters);
        if (webArgs == null) { return null; }
        BaseFeatureType featureType = BaseFeatureType.BILLING_ACCOUNTS_LIST;
        return buildWebViewBundle(
                featureType.getName(context),
                webArgs,
                featureType
        );
    }

    /**
     * Builds the user context from the session, not from the patient context argument, so a null
     * patient context can still pass at user level.
     */
    @Override
    public ComponentAccessResult getBillingAccess(PatientContext patientContext) {
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getAuthenticateResponse());

        if (userContext == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        IPEUser user = userContext.getUser();
        IPEOrganization organization = userContext.getOrganization();

        if (user == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The patient's own security points decide access when a patient is selected and either
        // the home page feature is on or the session is not in user-context mode; otherwise the
        // logged-in user's points decide.
        boolean homePageAvailable = Session.getWebServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        IPEPatient selectedPatient = patientContext != null ? patientContext.getPatient() : null;
        if (selectedPatient != null && (homePageAvailable || !Session.shouldUseUserContext())) {
            // Any one of the three account inquiry points grants access; for example a patient
            // with only SBOACCOUNTINQUIRY gets ACCESS_ALLOWED.
            if (!selectedPatient.hasSecurityPoint("ACCOUNTINQUIRY") && !selectedPatient.hasSecurityPoint("HBACCOUNTINQUIRY") && !selectedPatient.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else if (!user.hasSecurityPoint("ACCOUNTINQUIRY") && !user.hasSecurityPoint("HBACCOUNTINQUIRY") && !user.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public PatientContext getCurrentPatientContext() {
        return Session.getPatientContext();
    }
    
    @Override
    public MyChartWebViewFragment getBillingFragment(Context context) {
        return getBillingAccountsFragment(context, null);
    }

    /**
     * Passes a null patient context, so createWebArgs falls back to the session's current patient
     * context unless user-context mode applies.
     */
    @Override
    public Bundle getBillingBundleForContext(Context context, String title, List<Parameter> parameters) {
        return getBillingBundle(context, title, null, parameters);
    }

    /**
     * Returns the current locale tag, except that any tag whose lowercase form contains "mn", such
     * as "mn-MN", is replaced by one fixed tag.
     */
    @Override
    public String getLocaleName() {
        String locale = LocaleUtil.getLocaleTag();
        if (locale.toLowerCase().contains("mn")) {
            locale = "zz-Epic";
        }
        return locale;
    }

    /**
     * Returns null for apps where isEpicApp is false. If no locale name is known yet, the current
     * server's locale is applied to the resources and the name is read again; with no current
     * server the result is null.
     */
    @Override
    public String getServerLocaleName(Context context) {
        if (!isEpicApp()) {
            return null;
        }
        String localeName = getLocaleName();
        if (!StringUtils.isNullOrEmpty(localeName)) {
            return localeName;
        }
        WebServer server = WebServer.getCurrentServer(context);
        if (server == null) {
            return null;
        }
        LocaleUtil.applyServerLocale(server, context.getResources());
        return getLocaleName();
    }
    
    @Override
    public Locale getPreferredLocale() {
        return LocaleUtil.getPreferredLocale();
    }

    /**
     * Branded apps report their own app id; every other build reports the fixed value "2".
     */
    @Override
    public String getAppIdentifier() {
        if (MyChartManager.isBrandedApp()) {
            return MyChartManager.getAppId();
        }
        return "2";
    }

    @Override
    public void signOut() {
        NotificationUtil.logout(getAppContext());
    }

    /**
     * logOut and logout call the same helper with different flags: this one passes true in the
     * third position and no message, while logout passes false there and forwards the caller's
     * message and final flag.
     */
    @Override
    public void logOut(Context context) {
        LogoutHelper.performLogout(context, false, true, null, false);
    }

    @Override
    public void logout(Context context, String message, boolean flag) {
        LogoutHelper.performLogout(context, false, false, message, flag);
    }

    /**
     * Returns null when the branding flag read by canUseBiometrics is off; otherwise an explicit
     * intent for the preferences screen.
     */
    @Override
    public Intent getSupportActivityExplicitIntent(Context activityContext) {
        if (!canUseBiometrics(activityContext)) {
            return null;
        } else {
            return new Intent(activityContext, PreferencesFragmentActivity.class);
        }
    }

    @Override
    public boolean isLegacyMode() {
        return false;
    }

    /**
     * A custom server entry is offered only in an unbranded app whose custom server type is the
     * web server type; all other cases return null.
     */
    @Override
    public IAuthenticationComponentAPI.IPhonebookEntry getCustomServerPhonebookEntry(Context context) {
        if (!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
            return WebServer.createCustomServer(context, "Custom Server", "Username", "Password");
        }

        return null;
    }

    @Override
    public Intent getOrgSelectionIntent(Context context, boolean fromLogoutDialog) {
        return PreferredProvidersActivity.makeIntent(context, fromLogoutDialog);
    }

    @Override
    public boolean shouldHideOrgSelection(Context context) {
        return PreferredProvidersActivity.shouldHideOrgSelection();
    }

    @Override
    public Intent getEULAIntent(Context context) {
        return new Intent(context, EulaActivity.class);
    }

    @Override
    public boolean isEULAAccepted(Context context) {
        return EulaActivity.isAccepted(context);
    }

    @Override
    public Intent getTermsAndConditionsActivity(Context context) {
        return new Intent(context, TermsConditionsActivity.class);
    }

    @Override
    public Intent getPasswordChangeExpireActivity(Context context) {
        return PasswordChangeActivity.makeIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef);
    }

    /**
     * Only the fully authenticated status counts; any partial status returns false.
     */
    @Override
    public boolean isFullyAuthenticated() {
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
    }

    @Override
    public boolean canUseBiometrics(Context context) {
        return context.getResources().getBoolean(R.bool.Branding_Enable_App_Preferences);
    }

    @Override
    public boolean isLogoutButtonEnabled() {
        return MyChartManager.shouldEnableLogoutButton();
        
    }

    @Override
    public boolean shouldHideToolBar() {
        return MyChartManager.shouldHideToolBar();
    }

    @Override
    public boolean isAccountLocked() {
        return LocaleUtil.isLocaleSupported();
    }

    @Override
    public IPETheme getTheme() {
        return ThemeHelper.getTheme();
    }

    @Override
    public boolean handleLoginCompleted(Context context) {
        return PreloginTasks.activateUserSession(context);
    }

    @Override
    public boolean isFirstLaunch() {
        return LocaleUtil.isLocaleChanged();
    }

    /**
     * Reads only the first element of the tooltip flag array, while areToolTipsEnabled checks
     * every element.
     */
    @Override
    public boolean isWebSessionToolOn() {
        return ToolTipManager.getToolTipEnabled()[0];
    }

    /**
     * A null context gives an empty string instead of the resource lookup.
     */
    @Override
    public String getAppName(Context context) {
        return context == null ? "" : context.getString(R.string.app_name);
    }

    @Override
    public void refreshAlerts(Context context) {
        PushAlertManager.getInstance().refreshAlerts(context, Session.getCurrentPerson());
    }

    @Override
    public Date parseServerDate(String date) {
        return DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public void resumeTimer() {
        IdleTimer.resume();
    }

    @Override
    public void pauseTimer() {
        IdleTimer.pause();
    }

    @Override
    public void stopTimer() {
        IdleTimer.stop();
    }

    /**
     * The null check comes first because the permission helper receives the authenticate response
     * itself.
     */
    @Override
    public boolean canPrint() {
        if(Session.getAuthenticateResponse() == null) return false;
        
        return PrintUtil.Companion.hasMobilePrintingPermission(Session.getAuthenticateResponse());
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return MyChartManager.getPrivacyPolicyURL();
    }

    /**
     * useActiveAccount must be non-null, since it is unboxed. When true, the session's own account
     * id wins if its response is active, then the first active patient access in list order; if
     * none is active, or the flag is false, the stored default person for the username is
     * returned.
     */
    @Override
    public String formatUsername(String username, Boolean useActiveAccount) {
        if (useActiveAccount) {
            AuthenticateResponse response = Session.getAuthenticateResponse();
            // Assumes a stored authenticate response; the account id comes from the session rather
            // than from the response object.
            if (response.isActive()) {
                return Session.getAccountId();
            }

            for (PatientAccess access : Session.getPatientAccesses()) {
                if (access.isActive()) {
                    return access.getAccountId();
                }
            }
        }
        
        return DeviceStore.getDefaultPersonForCurrentOrg(username);
    }

    /**
     * True only in a branded app whose cutoff date exists and lies strictly before the current
     * time; a cutoff equal to now still gives false.
     */
    @Override
    public boolean isTimedFeatureActive() {
        if(MyChartManager.isBrandedApp() && BlankChecks.hasCutoffDate()){
            String cd = BlankChecks.getCutoffDate();
            Date current = new Date();

            return DateUtil.toDate(cd).before(current);
        }

        return false;
    }

    /**
     * Switches the session to the account with the given id. Returns false when there is no
     * authenticate response or the id matches no patient access, and true after a switch.
     */
    public static boolean selectAccount(Context context, String wprIdToSelect) {
        AuthenticateResponse response = Session.getAuthenticateResponse();
        
        if (response == null)
            return false;

        // Simplified, the embedded session is chosen when the id is "-1", or when it equals the
        // response's own account id and access is not restricted. For example, own id "A", request
        // "A", unrestricted gives index -1; the same request with restricted access searches the
        // patient accesses instead.
        boolean shouldSelectEmbeddedSession = !(!"-1".equals(wprIdToSelect) && (!response.getAccountId().equals(wprIdToSelect) || response.isAccessRestricted()));
        
        if (shouldSelectEmbeddedSession) {
            // Index -1 asks the session to switch to the embedded session rather than to a patient
            // access entry.
            Session.switchUserContext(context, -1);
        } else {
            
            // The position counts every entry, so it matches the index in the list returned by
            // getPatientAccesses; a match at the third entry switches to position 2.
            int position = 0;

            for (PatientAccess patientAccess : Session.getPatientAccesses()) {
                if (wprIdToSelect.equals(patientAccess.getAccountId())) {
                    Session.switchUserContext(context, position);
                    return true;
                }
                position++;
            }

            // No matching account id leaves the current session unchanged.
            return false;
        }

        return true;
    }

    private void launchPasswordRecovery(Context context, WebServer server, IPETheme theme) {
        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery, theme));
    }

    private void launchUsernameRecovery(Context context, WebServer server, IPETheme theme) {
        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery, theme));
    }

    /**
     * A null response, which the load failure path produces, reaches the listener as a null list.
     */
    private static void notifyPhonebookLoaded(OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> listener, LoadPhonebookEntriesResponse response) {
        listener.onWebServiceComplete(response == null ? null : response.getPhonebookEntries());
    }
    
    /**
     * Picks the patient context for a web view. Without the home page feature and in user-context
     * mode the patient context is left out entirely; otherwise the given context is used, or the
     * session's current one when none is given. Returns null when no user context can be built.
     */
    private MyChartWebArgs createWebArgs(String urlPath, PatientContext patientContext, List<Parameter> extraParams) {
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getAuthenticateResponse());
        
        if (userContext == null) { return null; }
        
        if (!Session.getWebServer().isFeatureAvailable(SupportedFeature.HOME_PAGE) && Session.shouldUseUserContext()) {
            return new MyChartWebArgs(userContext, null, urlPath, extraParams);
        } else if (patientContext != null) {
            return new MyChartWebArgs(userContext, patientContext, urlPath, extraParams);
        } else {
            return new MyChartWebArgs(userContext, Session.getPatientContext(), urlPath, extraParams);
        }
    }
    
    /**
     * Stores everything the web view fragment needs to rebuild itself under fixed keys, including
     * the close button style and a refresh flag set to true.
     */
    private Bundle buildWebViewBundle(String title, MyChartWebArgs webArgs, BaseFeatureType featureType) {
        Bundle bundle = new Bundle();
        
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putString("MyChartWebViewFragment.KEY_TITLE", title);
        
        MyChartWebViewFragmentManager fragmentManager;

        // Billing account lists get the billing manager; every other feature type, including
        // patient estimates, gets the base manager.
        if (featureType == BaseFeatureType.BILLING_ACCOUNTS_LIST) {
            fragmentManager = new BillingWebViewFragmentManager();
        } else {
            fragmentManager = new MyChartWebViewFragmentManager();
        }
        
        // The manager's class and its extras are stored instead of the manager object, so the
        // fragment can create a new manager from them.
        bundle.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", fragmentManager.getClass());
        bundle.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", fragmentManager.getExtras());
        
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        
        return bundle;
    }

    /**
     * As with billing, the title argument becomes the web path and the displayed title comes from
     * the patient estimates feature name.
     */
    @Override
    public Bundle getPatientEstimatesBundle(Context context, String title, PatientContext patientContext, List<Parameter> extraParams) {
        MyChartWebArgs webArgs = createWebArgs(title, patientContext, extraParams);
        if (webArgs == null) { return null; }
        BaseFeatureType featureType = BaseFeatureType.PATIENT_ESTIMATES;
        return buildWebViewBundle(
                featureType.getName(context),
                webArgs,
                featureType
        );
    }

    /**
     * Passes null as the fragment manager, unlike the billing fragment, so the factory's own
     * default applies.
     */
    @Override
    public MyChartWebViewFragment getPatientEstimatesFragment(Context context, PatientContext patientContext) {
        MyChartWebArgs webArgs = createWebArgs("patientestimates", patientContext, null);
        if (webArgs == null) { return null; }
        return MyChartWebViewFragment.createWithRefresh(webArgs, null, BaseFeatureType.PATIENT_ESTIMATES.getName(context), MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @Override
    public MyChartWebViewFragment getEstimatesFragment(Context context) {
        return getPatientEstimatesFragment(context, null);
    }

    /**
     * Checks run in order: a user and organisation must exist, then the server must offer
     * estimates and the web app must be available, and only then are security points checked. A
     * server lacking the feature therefore gives MISSING_SERVER_UPDATE even for a user without the
     * PATIENTESTIMATES point.
     */
    @Override
    public ComponentAccessResult getEstimatesAccess(PatientContext patientContext) {
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getAuthenticateResponse());

        if (userContext == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        IPEUser user = userContext.getUser();
        IPEOrganization organization = userContext.getOrganization();

        if (user == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES) || !WebAppUtil.isAvailable()) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        IPEPatient selectedPatient = patientContext != null ? patientContext.getPatient() : null;
        // With no selected patient, or in user-context mode without the home page feature, the
        // user's point decides; otherwise the selected patient's point decides.
        if (selectedPatient == null || (!Session.getWebServer().isFeatureAvailable(SupportedFeature.HOME_PAGE) && Session.shouldUseUserContext())) {
            if (!user.hasSecurityPoint("PATIENTESTIMATES")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else if (!selectedPatient.hasSecurityPoint("PATIENTESTIMATES")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Ignores the patient context and asks the deep link handler whether the current person may
     * open the video visit link built with no visit id. A null link is checked as an empty string,
     * and any answer other than allowed is reported as NOT_AUTHENTICATED.
     */
    public ComponentAccessResult checkVideoVisitAccess(PatientContext patientContext) {
        WPAPIActivityIdentifier identifier = new WPAPIActivityIdentifier.OnDemandVideoVisit(null);
        
        if(DeepLinkHandler.checkUrlAccess((identifier.deepLinkUrl() == null) ? "" : identifier.deepLinkUrl(), Session.getCurrentPerson()) == AccessResult.ACCESS_ALLOWED) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public Intent getVideoVisitIntent(PatientContext patientContext, Context context, String visitId) {
        if (checkVideoVisitAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }

        return WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.OnDemandVideoVisit(visitId), context);
    }

    public ComponentAccessResult checkHealthReminderAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getPatient().hasSecurityPoint("HEALTHREMINDERS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MARK_HMTOPIC_COMPLETE)){
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Only the ECHECKIN security point is checked; no server feature is required.
     */
    public ComponentAccessResult checkECheckinAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getPatient().hasSecurityPoint("ECHECKIN")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * True only when the authentication component is registered and holds a prelogin restricted
     * token whose values are set and whose org id and username both match the current session.
     */
    @Override
    public boolean isLoggedIn() {
        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        
        if (authAPI == null) {
            return false;
        }
        
        IAuthenticationComponentAPI.IRestrictedAccessToken accessToken = authAPI.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        
        return (accessToken != null && 
                    accessToken.hasValues() && 
                    StringUtils.areEqual(accessToken.getOrgId(), Session.getWebServer().getOrgId()) && 
                    StringUtils.areEqual(accessToken.getUsername(), Session.getPatientUsername()));
    }

    @Override
    public String getDefaultLocaleTag() {
        return LocaleUtil.getLocaleTag();
    }

    @Override
    public Context getAppContext() {
        return MyChartManager.applicationContext;
    }

    @Override
    public Intent createDeepLinkIntent(Context context, IDeepLink deepLink) {
        return MyChartManager.getMainActivityIntentInternal(context, deepLink);
    }

    @Override
    public String getTranslatedText(String unmappedString, boolean isOrgLevel) {
        return DeviceStore.getStoredValue(unmappedString, isOrgLevel);
    }

    @Override
    public String getBrandingLaunchScheme(Context context) {
        return context.getResources().getString(R.string.Branding_Launch_Scheme);
    }

    /**
     * Only server objects of the library's own type can be checked; any other entry, or null,
     * gives false.
     */
    @Override
    public boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry customServer) {
        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;
        
        if (server == null){
            return false;
        }
        
        return !StringUtils.isNullOrEmpty(server.getPasswordRecoveryUrl());
    }

    @Override
    public boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry customServer) {
        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;
        
        if (server == null){
            return false;
        }
        
        return !StringUtils.isNullOrEmpty(server.getUsernameRecoveryUrl());

    }

    /**
     * Uses the same password recovery URL test as the forgot-password check.
     */
    @Override
    public boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry customServer) {
        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;

        if (server == null){
            return false;
        }

        return !StringUtils.isNullOrEmpty(server.getPasswordRecoveryUrl());
    }

    /**
     * Silently does nothing for a foreign entry type or a server without a password recovery URL.
     */
    @Override
    public void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry customServer, IPETheme theme) {

        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;

        if (server == null){
            return;
        }

        if (!StringUtils.isNullOrEmpty(server.getPasswordRecoveryUrl())) {
            launchPasswordRecovery(context, server, theme);
        }
    }

    @Override
    public void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry customServer, IPETheme theme) {
        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;

        if (server == null){
            return;
        }

        if (!StringUtils.isNullOrEmpty(server.getUsernameRecoveryUrl())) {
            launchUsernameRecovery(context, server, theme);
        }
    }

    /**
     * Unlike the forgot-password and forgot-username launches, this one starts the reset screen
     * without checking for a recovery URL.
     */
    @Override
    public void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry customServer, IPETheme theme) {
        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;

        if (server == null){
            return;
        }

        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, theme));
    }

    /**
     * Both a null context and a foreign entry type end the call with nothing launched.
     */
    @Override
    public void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry customServer, IPETheme theme) {
        if (context == null) {
            return;
        }

        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;

        if (server == null){
            return;
        }

        context.startActivity(AccountManagementWebViewActivity.makeIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.SignUp, theme));
    }

    @Override
    public boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry customServer) {
        WebServer server = customServer instanceof WebServer ? (WebServer) customServer : null;

        if (server == null){
            return false;
        }

        return !StringUtils.isNullOrEmpty(server.getSignupUrl());
    }

    /**
     * Loads the phonebook through the helper and reports to the listener exactly once, with either
     * a response or null on failure.
     */
    @Override
    public void loadPhonebookEntries(final Context context, final OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener) {
        PhonebookHelper.PhonebookLoadCallback internalLoadCallback = new PhonebookHelper.PhonebookLoadCallback() {
            @Override
            public void onPhonebookLoaded(ResultSet<WebServer> webServers, boolean isCachedResults) {
                // The helper's items are copied into a new list so the custom server can be
                // appended without touching the helper's result set.
                List<IAuthenticationComponentAPI.IPhonebookEntry> entries = new ArrayList<>(webServers.getItems());

                // The response wraps the same list object, so the custom server added just after
                // it is created still shows up in the response's entries.
                LoadPhonebookEntriesResponse response = new LoadPhonebookEntriesResponse(entries, isCachedResults);
                IAuthenticationComponentAPI.IPhonebookEntry customServer = getCustomServerPhonebookEntry(context);
                
                if (customServer != null) {
                    entries.add(customServer);
                }

                listener.onWebServiceComplete(response);
            }

            @Override
            public void onPhonebookLoadFailed(ServiceError serviceError) {
                listener.onWebServiceComplete(null);
            }
        };
        PhonebookHelper.loadPhonebook(context, internalLoadCallback);
    }

    @Override
    public boolean isPasscodeEnabled() {
        return AccountSettingsHelper.isPasscodeEnabled(Session.getWebServer());
    }

    @Override
    public String getDeviceName(Context context) {
        return DeviceStore.getDeviceName();
    }

    @Override
    public String getDeviceName() {
        return DeviceStore.getDeviceName();
    }

    @Override
    public void resetWebSession(String url, boolean clearCookies) {
        if (clearCookies) {
            UrlUtil.clearCookies(url, false);
        }
    }

    @Override
    public String getAppId() {
        return MyChartManager.getAppId();
    }

    @Override
    public String getDeviceId() {
        return DeviceStore.getDeviceId();
    }

    @Override
    public String getInstallationId() {
        return DeviceStore.getDeviceId();
    }

    @Override
    public boolean hasForegroundOrg() {
        return MyChartManager.isBrandedApp();
    }

    @Override
    public String getForegroundOrgId(Context context) {
        WebServer server = WebServer.getBrandedServer(context);
        return server == null ? "" : server.getOrgId();
    }

    @Override
    public boolean hasWebServers() {
        return !WebServerPreferences.getWebServerOrgIds().isEmpty();
    }

    /**
     * Joins the stored org ids with a caret after each one, trailing caret included; ids "A" and
     * "B" give "A^B^", and no stored ids give an empty string.
     */
    @Override
    public String getWebServers(Context context) {
        StringBuilder servers = new StringBuilder();
        for (String orgId : WebServerPreferences.getWebServerOrgIds()) {
            servers.append(orgId).append('^');
        }
        return servers.toString();
    }

    @Override
    public boolean isOnboardingLimited() {
        return !isOnboardingComplete();
    }

    @Override
    public PatientContext getPatientContext() {
        return Session.getPatientContext();
    }

    @Override
    public UserContext getAuditContext() {
        return Session.getUser() == null ? null : Session.getUserContext();
    }

    @Override
    public boolean isUserLoggedIn() {
        return Session.getUser() != null;
    }

    @Override
    public boolean isApiUnavailable() {
        return MyChartManager.applicationContext == null;
    }

    @Override
    public boolean isWebSessionAllowed() {
        return ActivityUtil.isAuthenticated();
    }

    @Override
    public boolean isSessionApiEnabled() {
        return Session.getUser() != null;
    }

    /**
     * A null org id without the all-organisations flag clears the current organisation's passcode
     * and biometrics plus the login state. Otherwise passcode and biometrics are cleared for every
     * stored org id when the flag is set, in which case orgId is ignored, or for the single given
     * org id.
     */
    @Override
    public void clearProfiles(Context context, String orgId, boolean clearAllOrganizations) {
        if (orgId == null && !clearAllOrganizations) {
            clearCachedSession(context);
            clearLoginState();
            return;
        }
        List<String> orgIds = clearAllOrganizations ? WebServerPreferences.getWebServerOrgIds() : java.util.Collections.singletonList(orgId);
        for (String id : orgIds) {
            DeviceStore.resetPasscode(context, id);
            DeviceStore.disableBiometrics(context, id);
        }
    }

    /**
     * Anything other than sign-up logs out without a message. Sign-up launches for the first
     * phonebook server whose org id matches; with no match nothing happens.
     */
    @Override
    public void openAccountFlow(Context context, String orgId, boolean signUp) {
        if (!signUp) {
            logout(context, null, false);
            return;
        }
        for (WebServer server : PhonebookHelper.getInstance().getServers()) {
            if (server.getOrgId().equals(orgId)) {
                launchSignUpWorkflow(context, server, getTheme());
                return;
            }
        }
    }

    /**
     * True as soon as any tooltip flag is set; an empty flag array gives false.
     */
    @Override
    public boolean areToolTipsEnabled() {
        for (boolean enabled : ToolTipManager.getToolTipEnabled()) {
            if (enabled) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyWebViewActive() {
        IdleTimer.resume();
    }

    /**
     * Video visits pause the idle timer while they run and resume it when they end, so a long call
     * does not count as idle time.
     */
    @Override
    public void onVideoVisitStarted() {
        IdleTimer.pauseTimer();
    }

    @Override
    public void onVideoVisitEnded() {
        IdleTimer.resume();
    }
}
