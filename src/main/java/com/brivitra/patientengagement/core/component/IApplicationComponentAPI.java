package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * API of the hosting application: its identity, session, settings and app-wide actions.
 */
public interface IApplicationComponentAPI extends IComponentAPI {
    // Application identity
    boolean isEpicApp();

    boolean isSelfSubmittedApp();

    boolean isBrandedApplication();

    boolean isLegacyMode();

    String getAppId();

    String getAppIdentifier();

    String getAppName(Context context);

    String getApplicationKey();

    String getDeviceId();

    String getDeviceName();

    String getInstallationId();

    String getPrivacyPolicyUrl();

    String getLocaleName();

    String getServerLocaleName(Context context);

    // Organizations
    boolean hasForegroundOrg();

    String getForegroundOrgId(Context context);

    String getOrgId(Context context);

    boolean hasWebServers();

    /**
     * @return the names of the web servers the application provides.
     */
    String getWebServers(Context context);

    boolean isCustomServerConfigured();

    boolean isOnboardingLimited();

    // Session
    UserContext getUserContext();

    PatientContext getPatientContext();

    PatientContext getCurrentPatientContext();

    /**
     * @return the context audit log entries are recorded for, or null if none is to be recorded.
     */
    UserContext getAuditContext();

    boolean isUserLoggedIn();

    boolean isFullyAuthenticated();

    boolean isApiUnavailable();

    boolean isWebSessionAllowed();

    boolean isSessionApiEnabled();

    boolean isTimedFeatureActive();

    String getLastLoginUsername();

    String getDeviceUsername();

    /**
     * useActiveAccount is a boxed Boolean, so it may be null; an implementation that unboxes it
     * without a check throws NullPointerException.
     */
    String formatUsername(String username, Boolean useActiveAccount);

    void onPersonChanged(Context context, IPEPerson person);

    void refreshSession();

    void clearCachedSession(Context context);

    void clearLoginState();

    /**
     * Removes the saved profiles (remembered logins) before leaving the current organization.
     */
    void clearProfiles(Context context, String orgId, boolean clearAllOrganizations);

    void logOut(Context context);

    /**
     * Differs from logOut(Context) in letter case and parameters; an implementation has to provide
     * both.
     */
    void logout(Context context, String message, boolean showMessage);

    /**
     * Opens the account flow for the organization: sign up if signUp is true, otherwise login.
     */
    void openAccountFlow(Context context, String orgId, boolean signUp);

    // UI and settings
    boolean areToolTipsEnabled();

    boolean isLogoutButtonEnabled();

    boolean shouldHideToolBar();

    boolean canPrint();

    Intent getSupportActivityExplicitIntent(Context context);

    void refreshAlerts(Context context);

    // Idle timer and web views
    void resumeTimer();

    void pauseTimer();

    void stopTimer();

    void notifyWebViewActive();

    void onVideoVisitStarted();

    void onVideoVisitEnded();
}
