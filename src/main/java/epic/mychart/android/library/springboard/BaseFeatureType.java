/*
 * Defines every feature the app can open as one constant of this enum, and each constant supplies
 * its icon, display name, security points, alert types and target activity. Callers first filter
 * the constants with isServerSupported, isSecurityEnabled and isFeatureEnabled. They then place
 * enabled constants on the springboard through addToSpringboard and compute badges with
 * makeBadgeNum from a map of alert-type strings to counts. To open a feature, component constants
 * build an Intent in getComponentIntent; the others name an activity class, and modifyIntent
 * rewrites extras taken from the deep link's query parameters. Custom names live in per-constant
 * fields and web icons in one static map shared by all constants, and resetAllFeatures clears
 * both; most checks read global Session state and the component API registry at call time.
 */
package epic.mychart.android.library.springboard;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonSandboxFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.questionnaires.QuestionnairesAnswerWebViewFragmentManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.AccountSettingsFragmentManager;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.accountsettings.PersonalInformationFragmentManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentNavigator;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.attachments.BlobScanLauncherActivity;
import epic.mychart.android.library.attachments.DocumentLauncherActivity;
import epic.mychart.android.library.attachments.TiffLauncherActivity;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.PaperlessSignupActivity;
import epic.mychart.android.library.billing.WebFinancialAssistanceActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.evisit.EVisitWebViewActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkWebFragmentManager;
import epic.mychart.android.library.general.FDILauncherActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.googlefit.GoogleFitLinksActivity;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;
import epic.mychart.android.library.healthsummary.ScreeningWebFragmentManager;
import epic.mychart.android.library.insurance.InsuranceActivity;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.onmyway.WebOnMyWayActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.personalize.PersonalizeFragment;
import epic.mychart.android.library.personalize.PersonalizeHelper;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.symptomchecker.SymptomCheckerWebViewActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of base features
 */
public enum BaseFeatureType {
    /**
     * Test results list. It is always server-supported, needs the LABS point, and opens as a
     * fragment from the test results component API; its display name also titles that fragment.
     */
    TEST_RESULTS_LIST {
        @Override
        public Drawable getDefaultIcon(Context context) {
            // Loads the bundled branding drawable; getIcon falls back to it only when no web
            // bitmap has been stored for this constant in the shared icon map.
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_testresults);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"LABS"});
        }

        @Override
        public String getActivityDescriptor() {
            // This descriptor is what isFeatureFiltered compares against a caller's ignore list,
            // so a list containing it hides this feature.
            return "WB_RESULTS";
        }

        @Override
        public boolean isComponentFeature() {
            // Always a component feature, so the ComponentActivity returned by getActivityClass is
            // paired with the fragment intent built in getComponentIntent.
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            // getComponentAPI returns null when no test results component is registered, and this
            // method then returns null instead of an intent.
            ITestResultsComponentAPI testResultsApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

            if (testResultsApi != null) {
                // getName(context) supplies the fragment title, so a custom name stored through
                // setName also becomes the screen's title.
                Fragment fragment = testResultsApi.getTestResultSummaryFragment(pc, getName(context));
                return ComponentActivity.makeIntent(context, fragment);
            }

            return null;
        }


        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // This constant does not override makeBadgeNum, so its badge is the base sum of the
            // counts stored under these three alert-type keys.
            return new AlertType[]{AlertType.NEW_LABS, AlertType.NEW_INPATIENT_LAB, AlertType.NEW_OUTPATIENT_LAB};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // The entry is added only when the caller's set of server features contains this
            // constant, and it receives the caller's alert map as is.
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "testresults";
        }

        // Custom name set by setName. A null or blank value falls back to the localized title
        // below, and resetAllFeatures writes null here.
        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            // Default title from CustomStrings. It is also used when the custom name is whitespace
            // only, because the check above treats blank names as absent.
            return CustomStrings.getString(context, CustomStrings.StringType.TEST_RESULTS_TITLE);
        }
    },
    /**
     * Messages list. Its security points and its component status both depend on whether the
     * messaging component grants access to the session's current patient.
     */
    MESSAGES_LIST {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Chooses the points at call time. With the 2020 messages feature and component
            // access, only INBOX counts; otherwise the 2018 sent-messages feature adds OUTBOX;
            // otherwise INBOX stands alone. For example, a server with the 2018 feature but no
            // component access yields {INBOX, OUTBOX}, so a person who holds only OUTBOX still
            // passes the base security check.
            boolean isComponentMessages = false;
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                // The patient context comes from the session's current patient access, so the
                // answer follows whichever patient is selected when this method runs.
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                if (accessResult == ComponentAccessResult.ACCESS_ALLOWED) {
                    isComponentMessages = true;
                }
            }

            if (Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.MO_MESSAGES) && isComponentMessages) {
                return securityPointSet(new String[]{"INBOX"});
            } else if (Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.SENT_MESSAGES)) {
                return securityPointSet(new String[]{"INBOX", "OUTBOX"});
            } else {
                return securityPointSet(new String[]{"INBOX"});
            }
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_MESSAGES";
        }

        @Override
        public boolean isComponentFeature() {
            // True only when the messaging component is registered and answers ACCESS_ALLOWED for
            // the current patient; when false, MessagesActivity from getActivityClass is the
            // target this constant supplies.
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                return accessResult == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return false;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // Unlike TEST_RESULTS_LIST, this also guards pc and context and returns null when
            // either is null.
            if (api != null && pc != null && context != null) {
                Fragment fragment = api.getMessagesWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }

            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            // Target used when isComponentFeature is false.
            return MessagesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_MESSAGE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "messages";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.MESSAGES_TITLE);
        }
    },
    /**
     * Appointments list opened through AppointmentNavigator rather than a component API. Its badge
     * combines upcoming, recent-encounter and telemedicine counts and can be forced to -1.
     */
    APPOINTMENTS_LIST {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Any one of these four appointment and admission points is enough under the base
            // security rule.
            return securityPointSet(new String[]{"RECENTAPPTS", "RECENTVISITS", "APPTREVIEW", "ADMISSIONS"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            // The patient context is ignored; AppointmentNavigator builds the intent from the
            // Android context alone.
            return AppointmentNavigator.getAppointmentsIntent(context);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // Only the base makeBadgeNum would read these types, and this constant overrides it,
            // so the override below reads these keys and several others directly.
            return new AlertType[]{AlertType.UPCOMING_APPOINTMENT, AlertType.RECENT_ENCOUNTER};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // When a fast-pass offer alert exists, this writes -1 under the upcoming-appointment
            // key before the entry is built. The map belongs to the caller, so every later reader
            // of it sees the change, and makeBadgeNum below returns -1 in that case as well.
            if (serverFeatures.contains(this)) {
                if (alertList.containsKey(AlertType.FAST_PASS_OFFER.getTypeString())) {
                    alertList.put(AlertType.UPCOMING_APPOINTMENT.getTypeString(), -1);
                }

                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "appointments";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.APPOINTMENTS_TITLE);
        }

        // Returns -1 when a fast-pass offer exists, or when a scheduling ticket exists while
        // scheduling is WEB. Otherwise it returns the upcoming count (or, if that key is absent,
        // the telemedicine count) plus recent encounters, and an upcoming value of -1 passes
        // straight through. Example: {UPCOMING:3, RECENT:2} gives 5; {TELEMEDICINE:1, RECENT:2}
        // gives 3; {RECENT:2} gives 2; {UPCOMING:-1, RECENT:2} gives -1.
        @Override
        public int makeBadgeNum(Map<String, Integer> alertNums) {
            if (alertNums.containsKey(AlertType.FAST_PASS_OFFER.getTypeString())) {
                return -1;
            }
            // A scheduling ticket forces -1 only when AppointmentService reports WEB scheduling;
            // under any other scheduling type the counts below decide the badge.
            if (alertNums.containsKey(AlertType.SCHEDULING_TICKET.getTypeString()) && AppointmentService.getSchedulingType() == SchedulingType.WEB) {
                return -1;
            }

            int recentEncNum = 0;
            if (alertNums.containsKey(AlertType.RECENT_ENCOUNTER.getTypeString())) {
                recentEncNum = alertNums.get(AlertType.RECENT_ENCOUNTER.getTypeString());
            }

            if (alertNums.containsKey(AlertType.UPCOMING_APPOINTMENT.getTypeString())) {
                int upcomingNum = alertNums.get(AlertType.UPCOMING_APPOINTMENT.getTypeString());
                if (upcomingNum == -1) {
                    return -1;
                }
                return upcomingNum + recentEncNum;
            } else if (alertNums.containsKey(AlertType.TELEMEDICINE.getTypeString())) {
                return alertNums.get(AlertType.TELEMEDICINE.getTypeString()) + recentEncNum;
            } else {
                return recentEncNum;
            }
        }
    },
    /**
     * Native scheduling flow in ScheduleStartActivity. It is shown on the springboard only when
     * the appointments list is not, and it claims the 'scheduling' customization key while it is
     * enabled.
     */
    SCHEDULE_APPOINTMENT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // A single point, MOBSCHED, gates the native scheduling flow.
            return securityPointSet(new String[]{"MOBSCHED"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ScheduleStartActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // NONE only. The base makeBadgeNum skips NONE, so this feature's badge is always 0.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // If APPOINTMENTS_LIST is enabled, don't add this item.
            if (!serverFeatures.contains(APPOINTMENTS_LIST) && serverFeatures.contains(SCHEDULE_APPOINTMENT)) {
                mainList.add(new SpringboardFeatureEntry(orgName, SCHEDULE_APPOINTMENT, alertList));
            }
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The action and origin extras tell ScheduleStartActivity how it was started; the
            // origin is always the main-activity value, whatever actually launched the intent.
            intent.setAction("epic.mychart.android.library.scheduling.library.ACTION_START");
            intent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN", ScheduleStartActivity.Origin.MAIN_ACTIVITY);
        }

        @Override
        public String customizeFeatureString() {
            // isFeatureEnabled reads the current person, so the 'scheduling' key moves between
            // this constant and WEB_SCHEDULE_APPOINTMENT as session state changes; at any moment
            // at most one of them returns it.
            if (isFeatureEnabled()) {
                return "scheduling";
            }
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.SCHEDULING_TITLE);
        }
    },
    /**
     * Web scheduling fallback. It is added to the springboard only when neither APPOINTMENTS_LIST
     * nor SCHEDULE_APPOINTMENT is a server feature, so at most one of the three scheduling entries
     * appears.
     */
    WEB_SCHEDULE_APPOINTMENT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        public boolean isServerSupported() {
            // Supported whenever web apps are supported, without any year-specific feature check.
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Any one of the three scheduling points unlocks it under the base rule.
            return securityPointSet(new String[]{"APPTSCHEDULE", "MAKEAPPT", "TKTSCHED"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            // Shared with QUICKSCHEDULE; the mode extra written in modifyIntent is what differs
            // between the two.
            return WebSchedulingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // If APPOINTMENTS_LIST or SCHEDULE_APPOINTMENT is enabled, don't add this item.
            if (!serverFeatures.contains(APPOINTMENTS_LIST) && !serverFeatures.contains(SCHEDULE_APPOINTMENT) && serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            // If SCHEDULE_APPOINTMENT is not enabled but WEB_SCHEDULE_APPOINTMENT is, then set customize feature string to scheduling.
            if (!SCHEDULE_APPOINTMENT.isFeatureEnabled() && isFeatureEnabled()) {
                return "scheduling";
            }
            return "";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // When a query parameter named emid (case-insensitive) is present, switches
            // WebSchedulingActivity into message-scheduling mode and appends
            // isTicketIDEncrypted=true to the list it read. Without query parameters nothing
            // changes.
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries == null) {
                return;
            }

            if (intent.getParcelableArrayListExtra("queryparameters") != null) {
                queries = intent.getParcelableArrayListExtra("queryparameters");

                if (queries != null) {
                    for (Parameter p : queries) {
                        if (p.getName().equalsIgnoreCase("emid")) {
                            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingActivity.WebSchedulingType.MessageScheduling.getValue());
                            // The loop breaks right after the append, so the for-each iterator
                            // never advances over a list that has just been modified.
                            queries.add(new Parameter("isTicketIDEncrypted", String.valueOf(true)));
                            break;
                        }
                    }
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.SCHEDULING_TITLE);
        }
    },
    /**
     * Medications list in MedicationsActivity. It is unsupported whenever
     * Session.isMedicationsOnlyAllowed() is true, and its badge sums four refill alert counts.
     */
    MEDICATIONS_LIST {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_medications);
        }

        @Override
        public boolean isServerSupported() {
            return !Session.isMedicationsOnlyAllowed();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // MEDSREVIEW alone gates the list; HEALTH_SUMMARY also lists this point when the home
            // page feature is present.
            return securityPointSet(new String[]{"MEDSREVIEW"});
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_MEDICATIONS";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MedicationsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // No alert types are declared; the badge comes entirely from the override below, so
            // the base summing is never used for this constant.
            return null;
        }

        // Example: {RX_REFILL_DUE:2, RX_REFILL_READY:1} gives 3. A missing key adds nothing, and
        // other alert keys in the map are ignored.
        @Override
        public int makeBadgeNum(Map<String, Integer> alertNums) {
            int badge = 0;
            // All refill alerts are combined into one badge.
            if (alertNums.containsKey(AlertType.RX_REFILL_DELIVERED.getTypeString())) {
                badge += alertNums.get(AlertType.RX_REFILL_DELIVERED.getTypeString());
            }

            if (alertNums.containsKey(AlertType.RX_REFILL_DUE.getTypeString())) {
                badge += alertNums.get(AlertType.RX_REFILL_DUE.getTypeString());
            }

            if (alertNums.containsKey(AlertType.RX_REFILL_READY.getTypeString())) {
                badge += alertNums.get(AlertType.RX_REFILL_READY.getTypeString());
            }

            if (alertNums.containsKey(AlertType.RX_REFILL_READY_FOR_PICKUP.getTypeString())) {
                badge += alertNums.get(AlertType.RX_REFILL_READY_FOR_PICKUP.getTypeString());
            }

            return badge;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "medications";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.MEDICATIONS_TITLE);
        }
    },
    /**
     * To-do feature served by the to-do component. Enablement comes from the component's history
     * access for the given patient, and modifyIntent can redirect a deep link to the overdue list,
     * the changes tab or a single task.
     */
    TODO {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_todo);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TODO);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With the 2019 home page feature, only the two task points count; without it,
            // appointment review and health reminders also unlock the feature.
            if (Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.HomePage)) {
                return securityPointSet(new String[]{"ASSIGNEDTASKS", "PATIENTCREATEDTASKSVIEW"});
            }
            return securityPointSet(new String[]{"APPTREVIEW", "HEALTHREMINDERS", "ASSIGNEDTASKS", "PATIENTCREATEDTASKSVIEW"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        // Replaces the base server-and-security rule. It returns true only for an IWPPatient whose
        // patient context gets ACCESS_ALLOWED for to-do history, so isServerSupported and the
        // security points are not consulted here.
        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean canCheckHistory = api != null && api.getToDoHistoryAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (api != null) {
                Fragment fragment = api.getCompletedToDoFragment(pc, context, false);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            // The base makeBadgeNum adds the counts for to-do tasks, health reminders and to-do
            // changes.
            return new AlertType[]{AlertType.TODO_TASKS, AlertType.HEALTH_REMINDERS, AlertType.TODO_CHANGE_TASKS};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        private static final String DEEP_LINK_TODO_OVERDUE =
                "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Reads the patient context stored in the existing fragment arguments, then walks the
            // query parameters in order. The first 'overdue' parameter, or a 'tab' parameter equal
            // to 'changes', replaces the arguments and returns at once. Otherwise ltkid and
            // ltkinst values are gathered and, if both are non-empty, arguments for that single
            // task replace the old ones.
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries != null) {
                queries = intent.getParcelableArrayListExtra("queryparameters");

                Bundle tempArguments = intent.getBundleExtra("fragmentArguments");
                PatientContext pc = null;
                if (tempArguments != null) {
                    // The stored context gates the rewrite and feeds the list and changes
                    // branches; the single-task branch builds a fresh context from the session
                    // instead.
                    pc = (PatientContext) tempArguments.get("ToDo_PatientContext");
                }

                IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                if (pc != null && api != null && queries != null) {
                    String ltkId = null;
                    String ltkInstant = null;

                    for (Parameter p : queries) {
                        // The name match is case-sensitive here, unlike the ltkid and ltkinst
                        // checks below, and the parameter's value is ignored.
                        if (p.getName().equals("overdue")) {
                            Bundle args = api.getToDoListFragment(pc, context).getArguments();
                            intent.removeExtra("fragmentArguments");
                            intent.putExtra("fragmentArguments", args);
                            return;
                        }

                        // Only the exact value 'changes' selects the changes view; any other tab
                        // value falls through to the identifier collection.
                        if (p.getName().equals("tab") && p.getValue().equals("changes")) {
                            Bundle args = api.getCompletedToDoFragment(pc, context, true).getArguments();
                            intent.removeExtra("fragmentArguments");
                            intent.putExtra("fragmentArguments", args);
                            return;
                        }

                        if ("ltkid".equalsIgnoreCase(p.getName())) {
                            ltkId = p.getValue();
                        } else if ("ltkinst".equalsIgnoreCase(p.getName())) {
                            ltkInstant = p.getValue();
                        }
                    }

                    // Both identifiers are required; if either is missing, the intent keeps its
                    // original fragment arguments.
                    if (StringHelper.isEmpty(ltkId) || StringHelper.isEmpty(ltkInstant)) {
                        return;
                    }
                    Bundle args = api.getToDoFragment(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()), context, ltkId, ltkInstant).getArguments();
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", args);
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.TODO_TITLE);
        }
    },
    TODO_CHANGE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_todo);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TODO);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With the home page feature, only ASSIGNEDTASKS counts; without it, two older points
            // also qualify.
            if (Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.HomePage)) {
                return securityPointSet(new String[]{"ASSIGNEDTASKS"});
            }
            return securityPointSet(new String[]{"APPTREVIEW", "HEALTHREMINDERS", "ASSIGNEDTASKS"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean canCheckHistory = api != null && api.getToDoHistoryAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        // Overrides only the three-argument form and ignores the URL, always building the changes
        // view. The two-argument form is not overridden, so a call to it gets null from the base
        // method.
        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (api != null) {
                Fragment fragment = api.getCompletedToDoFragment(pc, context, true);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.TODO_TASKS, AlertType.HEALTH_REMINDERS, AlertType.TODO_CHANGE_TASKS};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Rewrites the arguments to the changes view whenever a stored patient context exists
            // and the query list has at least one entry. The loop body runs once and breaks, so
            // the parameter contents are never read, and an empty list leaves the intent
            // unchanged.
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries != null) {
                queries = intent.getParcelableArrayListExtra("queryparameters");

                Bundle tempArguments = intent.getBundleExtra("fragmentArguments");
                PatientContext pc = null;
                if (tempArguments != null) {
                    pc = (PatientContext) tempArguments.get("ToDo_PatientContext");
                }

                IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                if (pc != null && api != null && queries != null) {

                    for (Parameter p : queries) {
                        Bundle args = api.getCompletedToDoFragment(pc, context, true).getArguments();
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", args);
                        break;
                    }
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.TODO_TITLE);
        }
    },
    /**
     * Deep-link-only target for one to-do change. It is never added to the springboard, needs web
     * app support plus the 2017 to-do feature, and its enablement follows to-do summary access.
     */
    TODO_CHANGE_DETAIL {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TODO);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"ASSIGNEDTASKS"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean canCheckHistory = api != null && api.getToDoSummaryAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (api != null) {
                // Empty identifiers build a generic to-do web fragment; modifyIntent supplies the
                // real change id and instant when a deep link carries them.
                Fragment fragment = api.getToDoWebFragment(pc, context, "", "");
                Intent launchIntent = ComponentActivity.makeIntent(context, fragment);
                return launchIntent;
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries == null) {
                return;
            }

            // isComponentFeature always returns true for this constant, so the later condition
            // depends only on whether fragment arguments already exist.
            boolean isComponentTask = this.isComponentFeature();

            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

            queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries == null || api == null || pc == null) {
                return;
            }
            String id = "";
            String instant = "";
            // A later changeId or changeDAT overwrites an earlier one. Spaces in the values become
            // '+', so 'ab cd' is passed on as 'ab+cd'.
            for (Parameter item : queries) {
                if ("changeId".equals(item.getName())) {
                    id = item.getValue().replace(" ", "+");
                } else if ("changeDAT".equals(item.getName())) {
                    instant = item.getValue().replace(" ", "+");
                }
            }
            if (StringHelper.isEmpty(id) || StringHelper.isEmpty(instant)) {
                return;
            }
            // Replaces the intent's fragment arguments and also calls launchToDoItem with the same
            // values, so the item goes to the component API directly in addition to the rewritten
            // intent. Without existing arguments neither step happens.
            if (isComponentTask && intent.getBundleExtra("fragmentArguments") != null) {
                intent.removeExtra("fragmentArguments");
                intent.putExtra("fragmentArguments", api.buildToDoArgs(pc, context, id, instant, true));
                api.launchToDoItem(pc, context, id, instant, true);
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.TODO_TITLE);
        }
    },
    /**
     * Deep-link-only target for a linked to-do task. It needs web app support and the 2021 to-do
     * feature, and its enablement comes from general to-do access.
     */
    TODO_LINK_TASK {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.MO_TO_DO);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"ASSIGNEDTASKS"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                // General to-do access decides here, unlike the history or summary checks of the
                // other to-do constants.
                boolean canCheckHistory = api != null && api.getToDoAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (api != null) {
                Fragment fragment = api.getToDoDetailWebFragment(pc, context, "", "", 0);
                Intent launchIntent = ComponentActivity.makeIntent(context, fragment);
                return launchIntent;
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add
        }

        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            IToDoComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            List<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (api != null && pc != null && queryParameters != null) {
                String ltkId = "";
                String ltkInstant = "";
                for (Parameter param : queryParameters) {
                    // Names match case-insensitively, so ltkid, ltkId and LTKID are all accepted;
                    // a later duplicate overwrites an earlier one.
                    if (param.getName().equalsIgnoreCase("ltkId")){
                        ltkId = param.getValue();
                    } else if (param.getName().equalsIgnoreCase("ltkInstant")) {
                        ltkInstant = param.getValue();
                    }
                }
                Fragment fragment = api.getToDoDetailWebFragment(pc, context, ltkId, ltkInstant, 0);
                Bundle args = fragment.getArguments();
                intent.removeExtra("fragmentArguments");
                intent.putExtra("fragmentArguments", args);
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.TODO_TITLE);
        }
    },
    /**
     * Web-based feature whose only security point is a deny flag: it is enabled for people who do
     * not hold DENYONMYWAY.
     */
    ONMYWAY {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_onmyway);
        }

        @Override
        public boolean isServerSupported() {
            // Needs both web app support and the 2018 feature flag for this feature.
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.ON_MY_WAY);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"DENYONMYWAY"});
        }

        // Reverses the base rule, which would have enabled the feature only for holders of
        // DENYONMYWAY; here a person without that category passes and a holder fails.
        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return !Session.personHasCategory("DENYONMYWAY", person);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebOnMyWayActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "onmyway";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.ON_MY_WAY_TITLE);
        }
    },
    /**
     * Legacy health reminders list. It is shown on the springboard only when the server lacks the
     * 2017 to-do feature.
     */
    HEALTH_REMINDERS_LIST {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_healthadvisories);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"HEALTHREMINDERS"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return HealthAdvisoriesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.HEALTH_REMINDERS};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (!Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TODO) && serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "healthreminders";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.HEALTH_ADVISORIES_TITLE);
        }
    },
    /**
     * Component web view of preventive care that is never placed on the springboard. It is
     * supported when web apps are supported and the server offers the preventive-care launch
     * feature.
     */
    PREVENTIVE_CARE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            // Reads the server's supported-feature flag rather than a year-based
            // authenticate-response feature.
            return WebAppUtil.isWebAppSupported() && Session.getServer().isFeatureAvailable(SupportedFeature.LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"HEALTHREMINDERS"});
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PREVENTIVE_CARE";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.HEALTH_REMINDERS};
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IPreventiveCareComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
            // Returns null unless the API, patient context and Android context are all present.
            if (api != null && pc != null && context != null) {
                Fragment fragment = api.getPreventiveCareWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            // Shares 'healthreminders' with HEALTH_REMINDERS_LIST; because this constant is
            // declared later, getAllCustomFeatureMap maps that key here.
            return "healthreminders";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.PREVENTIVE_CARE_TITLE);
        }
    },
    /**
     * Jump into a custom web mode for pregnancy hub enrollment through CustomWebModeJumpActivity.
     * It has no security points, no customization key and no springboard entry.
     */
    PREGNANCY_HUB_ENROLL {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            // Supported with web apps and the server's home page feature.
            return WebAppUtil.isWebAppSupported() && Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return CustomWebModeJumpActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // An empty set makes the base isSecurityEnabled return true, so only server support
            // gates this feature.
            return new HashSet< >();
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Hands the localized title and a fixed mode string to CustomWebModeJumpActivity,
            // which stores them in the intent.
            CustomWebModeJumpActivity.configureIntent(intent, context.getString(R.string.wp_pregnancy_hub_title), "pregnancyhubenroll");
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PREGNANCY_HUB_ENROLL";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.PREGNANCY_HUB_TITLE);
        }
    },
    /**
     * Health summary that switches between the native HealthSummaryActivity and a generic web
     * jump, depending on which security points the current patient holds.
     */
    HEALTH_SUMMARY {
        // Builds a fresh user context on every call and reads the organization's home page
        // feature; getSecurityPointStrings uses the answer to widen the point set.
        private boolean isHomepageEnabled() {
            UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            return userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_healthsummary);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With the home page, medication review and health reminders also unlock the feature;
            // without it, only allergies, immunizations and health issues do.
            Set<String> points = isHomepageEnabled() ? securityPointSet(new String[]{"ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES", "MEDSREVIEW", "HEALTHREMINDERS"}) : securityPointSet(new String[]{"ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES"});
            return points;
        }

        // In the web-only case the base check must pass and the person must also hold
        // HEALTHSNAPSHOT; otherwise the base check alone decides.
        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            if (hasWebOnlySecurityPoints()) {
                return super.isSecurityEnabled(person) && Session.personHasCategory("HEALTHSNAPSHOT", person);
            } else {
                return super.isSecurityEnabled(person);
            }
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            // Reuses GENERIC_MO_JUMP's web fragment intent, then adds a KEY_GENERIC_LINK extra
            // pointing at the health summary deep link.
            Intent componentIntent = BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(context, pc);
            ComponentActivity.addStringExtra(componentIntent, "KEY_GENERIC_LINK", "epichttp://HealthSummary");
            return componentIntent;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            // hasWebOnlySecurityPoints picks the target: true gives ComponentActivity through
            // GENERIC_MO_JUMP and false gives HealthSummaryActivity. isComponentFeature returns
            // the same flag, so both stay in step.
            return hasWebOnlySecurityPoints() ? BaseFeatureType.GENERIC_MO_JUMP.getActivityClass() : HealthSummaryActivity.class;
        }

        @Override
        public boolean isComponentFeature() {
            return hasWebOnlySecurityPoints();
        }

        // True when Session.matchesCurrentPatient fails for the native set (allergies,
        // immunizations, health issues) but succeeds for the set of medication review and health
        // reminders.
        private boolean hasWebOnlySecurityPoints() {
            return !Session.matchesCurrentPatient(securityPointSet(new String[]{"ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES"})) && Session.matchesCurrentPatient(securityPointSet(new String[]{"MEDSREVIEW", "HEALTHREMINDERS"}));
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "healthsummary";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.HEALTH_SUMMARY_TITLE);
        }
    },
    /**
     * Billing component entry. Security always passes, and enablement comes only from the billing
     * component's access answer.
     */
    BILLING_ACCOUNTS_LIST {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public Drawable getDefaultIcon(Context context) {
            // Calls Context.getDrawable directly, unlike the ContextCompat calls elsewhere; the
            // lint suppression on the method covers that call.
            return context.getDrawable(R.drawable.branding_springboard_billing);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // The three account inquiry points are listed, but isSecurityEnabled below returns
            // true, so they are not checked for this feature.
            return securityPointSet(new String[]{"ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // A person who is not an IWPPatient leaves patient null, and a patient context is
            // still built from it and passed to the access check.
            IWPPatient patient = null;
            if (person instanceof IWPPatient) {
                patient = (IWPPatient) person;
            }

            // This variant builds the patient context before checking the API for null; the other
            // billing constants check the API first, with the same result.
            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
            if (api == null) {
                return false;
            }
            return api.getBillingAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api != null && context != null) {
                // The billing fragment is built from the Android context alone; pc is not passed
                // to it.
                Fragment f = api.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, f);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "billing";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.BILLING_TITLE);
        }

        // Any one of five billing alert keys yields -1, and counts are never summed, so the badge
        // is either -1 or 0.
        @Override
        public int makeBadgeNum(Map<String, Integer> alertNums) {
            if (alertNums.containsKey(AlertType.BILLING_BALANCE_DUE.getTypeString())) {
                return -1;
            }
            if (alertNums.containsKey(AlertType.BILLING_AUTOPAY_ERROR.getTypeString())) {
                return -1;
            }
            if (alertNums.containsKey(AlertType.NEW_BILLING_STATEMENT.getTypeString())) {
                return -1;
            }
            if (alertNums.containsKey(AlertType.NEW_BILLING_LETTER.getTypeString())) {
                return -1;
            }
            if (alertNums.containsKey(AlertType.NEW_FINANCIAL_ASSISTANCE_LETTER.getTypeString())) {
                return -1;
            }
            return 0;
        }
    },
    /**
     * Deep-link-only billing target. It opens the same billing fragment as the accounts list, and
     * modifyIntent then adds payment deep-link arguments.
     */
    BILLING_PAYMENTS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            IWPPatient patient = null;
            if (person instanceof IWPPatient) {
                patient = (IWPPatient) person;
            }

            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
            return api.getBillingAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api != null && context != null) {
                Fragment f = api.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, f);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            //Don't add
        }

        @Override
        public String customizeFeatureString() {
            return "billing_payments";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.BILLING_TITLE);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The 'billingpayments' key tells BillingUtils which billing screen's arguments to
            // add; BILLING_AUTO_PAY_SIGNUP and BILLING_DETAILS pass their own keys to the same
            // helper.
            BillingUtils.addBillingDeepLinkArgs(context, "billingpayments", intent);
        }
    },
    /**
     * Same as BILLING_PAYMENTS apart from its customization key and the 'billingautopay' deep-link
     * key.
     */
    BILLING_AUTO_PAY_SIGNUP {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            IWPPatient patient = null;
            if (person instanceof IWPPatient) {
                patient = (IWPPatient) person;
            }

            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
            return api.getBillingAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api != null && context != null) {
                Fragment f = api.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, f);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            //Don't add
        }

        @Override
        public String customizeFeatureString() {
            return "billing_auto_pay";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.BILLING_TITLE);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            BillingUtils.addBillingDeepLinkArgs(context, "billingautopay", intent);
        }
    },
    /**
     * Same pattern as BILLING_PAYMENTS, using the 'billingdetails' deep-link key.
     */
    BILLING_DETAILS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            IWPPatient patient = null;
            if (person instanceof IWPPatient) {
                patient = (IWPPatient) person;
            }

            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
            return api.getBillingAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api != null && context != null) {
                Fragment f = api.getBillingFragment(context);
                return ComponentActivity.makeIntent(context, f);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            //Don't add
        }

        @Override
        public String customizeFeatureString() {
            return "billing_details";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.BILLING_TITLE);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            BillingUtils.addBillingDeepLinkArgs(context, "billingdetails", intent);
        }
    },
    /**
     * Placeholder feature with no icon, name, security points, customization key or springboard
     * entry; its activity class is AppCompatActivity itself.
     */
    EXTERNAL_PAYMENT_WINDOW {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With an empty point set and isServerSupported always true, the base isFeatureEnabled
            // always returns true for this constant.
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppCompatActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public void setName(String name) {
            // This item has no name.
        }

        @Override
        public String getName(Context context) {
            // This item has no name.
            return null;
        }
    },
    /**
     * Estimates view from the billing component. It is enabled by the component's estimates access
     * rather than by the PATIENTESTIMATES point, which isSecurityEnabled ignores.
     */
    PATIENT_ESTIMATES {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_estimates);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PATIENTESTIMATES"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            IWPPatient patient = null;
            if (person instanceof IWPPatient) {
                patient = (IWPPatient) person;
            }

            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
            return api.getEstimatesAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api != null && context != null) {
                // The estimates fragment is built from the Android context alone, like the billing
                // fragment.
                Fragment f = api.getEstimatesFragment(context);
                return ComponentActivity.makeIntent(context, f);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_ESTIMATES};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "estimates";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.PATIENT_ESTIMATES);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Adds estimates-list arguments through BillingUtils; PATIENT_ESTIMATE_DETAILS passes
            // 'estimatedetails' to the same helper instead.
            BillingUtils.addEstimatesDeepLinkArgs(context, "patientestimates", intent);
        }
    },
    /**
     * Deep-link-only estimate detail, built like PATIENT_ESTIMATES but never added to the
     * springboard.
     */
    PATIENT_ESTIMATE_DETAILS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PATIENTESTIMATES"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            IWPPatient patient = null;
            if (person instanceof IWPPatient) {
                patient = (IWPPatient) person;
            }

            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api == null) {
                return false;
            }
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
            return api.getEstimatesAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IBillingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            if (api != null && context != null) {
                Fragment f = api.getEstimatesFragment(context);
                return ComponentActivity.makeIntent(context, f);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_ESTIMATES};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "estimate_details";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.PATIENT_ESTIMATES);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            BillingUtils.addEstimatesDeepLinkArgs(context, "estimatedetails", intent);
        }
    },
    /**
     * Web letters feature, supported with web apps and the 2018 letters feature, and badged by
     * new-letter counts through the base makeBadgeNum.
     */
    LETTERS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_letters);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.MO_LETTERS);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"LETTERS"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebLettersActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_LETTER};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "letters";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.LETTERS_TITLE);
        }
    },
    /**
     * Opens one questionnaire from a deep link. It has no springboard entry and no customization
     * key, and its enablement follows patient questionnaire access.
     */
    ASK_QUESTIONNAIRE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"GENERALQUESTIONNAIRE"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                // The patient context is also checked for null before access is asked for.
                boolean canQuestionnairesDetail = api != null && pc != null && api.getPatientQuestionnairesAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canQuestionnairesDetail;
            }
            return enabled;
        }

        @Override
        public Intent getComponentIntent(Context context, final PatientContext pc, String deepLinkUrl) {
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // A deep link is required: without one this returns null even when the API exists,
            // because the link selects which questionnaire detail to show.
            if (api != null && pc != null && context != null && deepLinkUrl != null) {
                Fragment f = api.getQuestionnaireDetailFragment(pc, context, deepLinkUrl);
                // The CSN is read from the raw deep link string by nowEncounterCsnOf; a blank
                // result leaves the fragment's own title in place.
                String now_csn = nowEncounterCsnOf(deepLinkUrl);

                // When opened from Now, the title comes from the Now item.
                if (!StringUtils.isNullOrWhiteSpace(now_csn)) {
                    IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                    if (nowAPI != null) {
                        // The callback replaces the title whenever IMyChartNowComponentAPI
                        // delivers a non-blank one; it casts the fragment to
                        // MyChartWebViewFragment, which throws ClassCastException if the detail
                        // fragment is another type.
                        nowAPI.submitPushToken(context, pc, "WB_QUESTIONNAIRES", titleArgs -> {
                            if (!StringUtils.isNullOrWhiteSpace(titleArgs) && f != null) {
                                ((MyChartWebViewFragment) f).setTitleText(titleArgs);
                            }
                        });
                    }
                }

                return ComponentActivity.makeIntent(context, f);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            //Don't add
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.QUESTIONNAIRES);
        }
    },
    /**
     * Questionnaire list on the springboard. A deep link with a resolvable nowencountercsn opens
     * that encounter's questionnaires instead of the patient's list.
     */
    QUESTIONNAIRES {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Either questionnaire point is enough under the base security rule.
            return securityPointSet(new String[]{"HISTORYQUESTIONNAIRE", "GENERALQUESTIONNAIRE"});
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_QUESTIONNAIRES";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.QUESTIONNAIRE_REMINDER};
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean canCheckHistory = api != null && pc != null && api.getPatientQuestionnairesAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public Intent getComponentIntent(Context context, final PatientContext pc, String deepLinkUrl) {
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // Encounter first, patient list as fallback. Example: a link with nowencountercsn=555
            // asks for the questionnaires of encounter 555 and falls back to the list only if that
            // fragment comes back null; a link without the parameter goes straight to the list.
            String now_csn = null;
            if (deepLinkUrl != null) {
                now_csn = nowEncounterCsnOf(deepLinkUrl);
            }

            if (api != null && pc != null && context != null) {
                if (!StringUtils.isNullOrWhiteSpace(now_csn)) {
                    EncounterContext ec = resolveEncounterContext(pc, now_csn);

                    if (ec != null) {
                        // An empty string is passed as the third argument to the encounter
                        // questionnaires fragment.
                        Fragment ef = api.getEncounterQuestionnairesFragment(ec, context, "");

                        if (ef != null) {
                            return ComponentActivity.makeIntent(context, ef);
                        }
                    }
                }

                Fragment f = api.getQuestionnairesFragment(pc, context);
                return ComponentActivity.makeIntent(context, f);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "questionnaires";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.QUESTIONNAIRES);
        }
    },
    /**
     * Deep-link target that rewrites the existing web fragment arguments so a general
     * questionnaire opens in the answer web view. It is enabled by questionnaire list access.
     */
    LEGACY_GENERAL_QUESTIONNAIRE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"GENERALQUESTIONNAIRE"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                // List access decides here, whereas QUESTIONNAIRES and ASK_QUESTIONNAIRE use
                // patient questionnaire access.
                boolean canQuestionnairesList = api != null && pc != null && api.getQuestionnaireListAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canQuestionnairesList;
            }
            return enabled;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (api != null && pc != null && context != null) {
                Fragment f = api.getQuestionnairesFragment(pc, context);
                return ComponentActivity.makeIntent(context, f);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Reads the core Parameter type from the queryparameters extra, whereas most constants
            // read the library's webapp Parameter from the same key.
            ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries == null) {
                return;
            }

            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (api != null && pc != null) {
                queries = intent.getParcelableArrayListExtra("queryparameters");
                // Edits the existing bundle in place. It drops the old web args, adds
                // questionnaire web args built from the query list, installs the answer fragment
                // manager with its extras, and sets CLOSE only when no button style is stored
                // (getInt returns -1 when absent). Without existing arguments nothing changes.
                Bundle existingBundle = intent.getBundleExtra("fragmentArguments");
                if (existingBundle != null) {
                    existingBundle.remove("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
                    if (queries != null) {
                        MyChartWebArgs webArgs = api.buildQuestionnaireWebArgs(pc, queries);
                        existingBundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
                    }
                    MyChartWebViewFragmentManager manager = new QuestionnairesAnswerWebViewFragmentManager();
                    existingBundle.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", QuestionnairesAnswerWebViewFragmentManager.class);
                    existingBundle.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", manager.getExtras());
                    //If a button style is already set, leave it as is, otherwise use CLOSE.
                    if (existingBundle.getInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", -1) == -1) {
                        existingBundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
                    }
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", existingBundle);
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.QUESTIONNAIRES);
        }
    },
    /**
     * Same rewrite as LEGACY_GENERAL_QUESTIONNAIRE, but the web args come from
     * buildQuestionnaireArgs and enablement comes from questionnaire summary access.
     */
    HISTORY_QUESTIONNAIRE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_questionnaires);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"HISTORYQUESTIONNAIRE"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                // Summary access decides enablement for history questionnaires.
                boolean canCheckHistory = api != null && pc != null && api.getQuestionnaireSummaryAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (api != null && pc != null && context != null) {
                Fragment f = api.getQuestionnairesFragment(pc, context);
                return ComponentActivity.makeIntent(context, f);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries == null) {
                return;
            }

            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (api != null && pc != null) {
                queries = intent.getParcelableArrayListExtra("queryparameters");
                Bundle existingBundle = intent.getBundleExtra("fragmentArguments");
                if (existingBundle != null) {
                    existingBundle.remove("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
                    if (queries != null) {
                        // The only difference from LEGACY_GENERAL_QUESTIONNAIRE's rewrite: the
                        // args builder used here.
                        MyChartWebArgs webArgs = api.buildQuestionnaireArgs(pc, queries);
                        existingBundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
                    }
                    MyChartWebViewFragmentManager manager = new QuestionnairesAnswerWebViewFragmentManager();
                    existingBundle.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", QuestionnairesAnswerWebViewFragmentManager.class);
                    existingBundle.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", manager.getExtras());
                    //If a button style is already set, leave it as is, otherwise use CLOSE.
                    if (existingBundle.getInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", -1) == -1) {
                        existingBundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
                    }
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", existingBundle);
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.QUESTIONNAIRES);
        }
    },
    /**
     * Deep-link-only web jump that uses a screening fragment manager. It has no security points
     * and no icon, and its name stays empty until setName is called.
     */
    SCREENING {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, final PatientContext pc, String deepLinkUrl) {
            // A null user context yields null. Otherwise the web args carry a generic target
            // string, and the actual destination travels in the KEY_GENERIC_LINK extra added
            // below.
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());

            if (uc != null) {
                // The given pc goes straight into the web args; it is not checked for null here.
                MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "handleepichttp", null);
                MyChartWebViewFragmentManager manager = new ScreeningWebFragmentManager();
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithDefaults(webArgs, manager, null, MyChartWebViewFragment.ButtonStyle.CLOSE);

                Intent webIntent = ComponentActivity.makeIntent(context, webFragment);
                return ComponentActivity.addStringExtra(webIntent, "KEY_GENERIC_LINK", deepLinkUrl);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        // Starts as an empty string rather than null, so getName returns '' before any setName
        // call; resetAllFeatures later stores null here.
        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Overview of patient-entered readings, supported with the 2014 patient-entered flowsheets
     * feature; its only alert type is NONE, so the base makeBadgeNum gives 0.
     */
    TRACK_MY_HEALTH {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_trackmyhealth);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2014Feature(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PTENTDFLSH"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TrackMyHealthActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "trackmyhealth";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.TRACK_MY_HEALTH_TITLE);
        }
    },
    /**
     * Direct entry screen for readings. It has the same support and security as TRACK_MY_HEALTH
     * but no springboard entry and no customization key.
     */
    ADD_FLOWSHEET_READINGS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_trackmyhealth);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2014Feature(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PTENTDFLSH"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AddFlowsheetReadingsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getString(context, CustomStrings.StringType.ADD_FLOWSHEET_READINGS_TITLE);
        }
    },
    /**
     * Screen for linking external health accounts. It requires both the 2014 flowsheets feature
     * and the 2017 feature flag checked alongside it, and both security points.
     */
    HEALTH_LINKS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_trackmyhealth);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2014Feature(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets) && Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.GOOGLE_FIT);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PTENTDFLSH", "PEFEXTACCTS"});
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // Requires both categories, whereas the base rule would accept either one.
            return Session.personHasCategory("PTENTDFLSH", person) && Session.personHasCategory("PEFEXTACCTS", person);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return GoogleFitLinksActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries == null) {
                return;
            }
            queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries != null) {
                for (Parameter p : queries) {
                    // Boolean.parseBoolean is case-insensitive and treats anything but 'true' as
                    // false, so trySignIn=TRUE sets the extra to true and trySignIn=1 sets it to
                    // false; a later duplicate overwrites an earlier one.
                    if ("trySignIn".equalsIgnoreCase(p.getName())) {
                        intent.putExtra("extras_google_fit_try_sign_in", Boolean.parseBoolean(p.getValue()));
                    }
                }
            }
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            // No fallback title: this returns whatever setName stored, which is null before any
            // call.
            return _name;
        }
    },
    /**
     * Sharing component on the springboard. DENYSHAREEVERYWHERE is listed as its point, but
     * isSecurityEnabled always passes, so only the component's share access decides enablement.
     */
    SHARE_EVERYWHERE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_shareeverywhere);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"DENYSHAREEVERYWHERE"});
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IShareEverywhereComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                // Only an IWPPatient can be enabled; any other person gets false.
                boolean canAccessShareEverywhere = api != null && api.getShareAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canAccessShareEverywhere;
            }
            return enabled;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            if (ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class) != null) {
                // Looks the API up a second time through the same provider singleton instead of
                // reusing the first lookup.
                return ComponentActivity.makeIntent(context, ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class).getShareFragment(pc));
            }

            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "shareeverywhere";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.SHARE_EVERYWHERE_TITLE);
        }
    },
    /**
     * Native insurance screen. Which ID-card point is checked depends on the server's home page
     * feature.
     */
    INSURANCE_LEGACY {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_insurance);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2014Feature(AuthenticateResponse.Available2014Features.Insurance);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Home page servers check HTMLINSURANCEIDCARD, older ones INSURANCEIDCARD, so a person
            // who holds only the other point fails.
            if (Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                return securityPointSet(new String[]{"HTMLINSURANCEIDCARD"});
            } else {
                return securityPointSet(new String[]{"INSURANCEIDCARD"});
            }
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return InsuranceActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "insurance";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.INSURANCE_TITLE);
        }
    },
    /**
     * On-demand video visit scheduling, opened in WebSchedulingActivity in OnDemandTelehealth
     * mode.
     */
    QUICKSCHEDULE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_quickschedule);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"MAKEAPPT", "TELEMEDICINESCHEDULING", "ONDEMANDVIDEOVISITS", "QUICKSCHEDULE"});
        }

        // Requires MAKEAPPT and TELEMEDICINESCHEDULING, at least one of ONDEMANDVIDEOVISITS or
        // QUICKSCHEDULE, and no DENYJOININGVIDEOVISITS. Example: MAKEAPPT, TELEMEDICINESCHEDULING
        // and QUICKSCHEDULE pass, and adding DENYJOININGVIDEOVISITS makes the check fail. The deny
        // point is not part of getSecurityPointStrings.
        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            boolean canMakeAnAppointment = Session.personHasCategory("MAKEAPPT", person) && Session.personHasCategory("TELEMEDICINESCHEDULING", person);
            boolean hasPermissionToScheduleVideoVisits = Session.personHasCategory("ONDEMANDVIDEOVISITS", person);
            boolean hasPermissionToGetNewQuickScheduleVideoVisits = Session.personHasCategory("QUICKSCHEDULE", person);
            boolean deniesPermissionToJoinVideoVisits = Session.personHasCategory("DENYJOININGVIDEOVISITS", person);

            return canMakeAnAppointment && (hasPermissionToScheduleVideoVisits || hasPermissionToGetNewQuickScheduleVideoVisits) && !deniesPermissionToJoinVideoVisits;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebSchedulingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingActivity.WebSchedulingType.OnDemandTelehealth.getValue());

            // Builds a fresh list under extraParameters and leaves any queryparameters extra
            // untouched; the cross-org flag is written as the string 'true' or 'false'.
            ArrayList<Parameter> scheduleQueryParams = new ArrayList<>();
            scheduleQueryParams.add(new Parameter("workflow", "OnDemandTelehealth"));
            scheduleQueryParams.add(new Parameter("isXorgFeatureAvailable", Boolean.toString(TelemedicineUtil.isCrossOrgFeatureAvailable())));

            intent.putParcelableArrayListExtra("extraParameters", scheduleQueryParams);
        }

        @Override
        public String customizeFeatureString() {
            return "quickschedule";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.QUICK_SCHEDULE_TITLE);
        }
    },
    /**
     * Web e-visit feature, supported with web apps and the 2017 e-visit feature.
     */
    EVISIT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_evisits);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.EVISIT);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"EVISIT"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return EVisitWebViewActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "evisit";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE);
        }
    },
    /**
     * Online check-in in WebCheckInOnlineActivity. It is reachable through its key and
     * customization string but never added to the springboard.
     */
    ECHECKIN {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"ECHECKIN"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebCheckInOnlineActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Online Check-In doesn't get a separate springboard item.
        }

        @Override
        public String customizeFeatureString() {
            return "echeckin";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN);
        }
    },
    /**
     * Question entry into messages. It goes either to the messaging component's message-history
     * fragment or to MessagesActivity configured for asking a question.
     */
    ASK_QUESTION {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"MEDICALADVICE", "CUSTOMERSERVICE"});
        }

        @Override
        public boolean isComponentFeature() {
            // Decided by the session patient's messaging access; MESSAGE_DETAIL,
            // GET_MEDICAL_ADVICE and the customer service constants repeat the same check.
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                return accessResult == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return false;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // Access is checked again with the given pc, so this returns null when that patient
            // lacks access even if the session patient has it.
            if (api != null && api.getMessagesAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED) {
                Fragment fragment = api.getMessageHistoryWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys.
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            MessagesActivity.configureAskQuestionIntent(intent);
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            // Falls back to an empty string rather than a localized title.
            return "";
        }
    },
    /**
     * Legacy medical-advice compose screen. It opens ComposeActivity with the medical-advice
     * message type and, when the link carries one, a remote organization.
     */
    LEGACY_GET_MEDICAL_ADVICE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // An empty point set, so the base security check always passes.
            return securityPointSet(new String[0]);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        // Only the no-argument form is overridden; the one-argument form keeps the base rule,
        // where the empty point set leaves server support as the only condition.
        @Override
        public boolean isFeatureEnabled() {
            // Access if the Messages component is available or the person has the security point
            boolean isComponentMessages = false;
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                if (accessResult == ComponentAccessResult.ACCESS_ALLOWED) {
                    isComponentMessages = true;
                }
            }
            // Either component access for the current patient or the MEDICALADVICE category on the
            // current person enables it.
            return isComponentMessages || Session.personHasCategory("MEDICALADVICE", Session.getCurrentPerson());
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys.
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Both extras are written before the query check, so they are present even when the
            // method returns early.
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());

            intent.putExtra("extras_msgShouldRefreshWebview", true);

            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries == null) {
                return;
            }

            String id = "";
            String name = "";

            queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries != null) {
                for (Parameter item : queries) {
                    // h2g_org_id turns spaces into '+', while remoteOrgName does the opposite:
                    // 'North+Clinic' becomes 'North Clinic'.
                    if ("h2g_org_id".equals(item.getName())) {
                        id = item.getValue().replace(" ", "+");
                    } else if ("remoteOrgName".equals(item.getName())) {
                        name = item.getValue().replace("+", " ");
                    }
                }
            }

            // The organization extra is added only when an id is present; a name without an id is
            // dropped.
            if (!StringHelper.isEmpty(id)) {
                OrganizationInfo organization = new OrganizationInfo(id, name, true);

                intent.putExtra("extras_msgOrganization", organization);
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.MED_ADVICE_TITLE);
        }
    },
    /**
     * Medical-advice compose entry. It goes to the messaging component's help fragment or to
     * ComposeActivity, and modifyIntent can preselect a provider, a message recipient or a subject
     * from the deep link.
     */
    GET_MEDICAL_ADVICE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"MEDICALADVICE"});
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                return accessResult == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return false;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null && api.getMessagesAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED) {
                // Opens the messages help fragment rather than a compose fragment, and only when
                // the given pc has messaging access.
                Fragment fragment = api.getMessagesHelpWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys.
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Without query parameters, only the medical-advice message type is set and the method
            // stops.
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries == null) {
                intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
                return;
            }

            boolean isComponentMessages = this.isComponentFeature();

            IMessagingComponentAPI api = null;
            // When component messaging applies but the API lookup fails, the intent is left
            // unchanged.
            if (isComponentMessages) {
                api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                if (api == null) {
                    return;
                }
            }
            // Built from the session on both paths; only the component branches read it.
            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());

            Provider provider = null;
            String fromActivity = "";
            String serviceForCategory = "";
            String subject = "";
            String epicMessageId = "";


            queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries != null) {
                // Parameters are applied in order, so a later one with the same name overwrites an
                // earlier one.
                for (Parameter item : queries) {
                    if ("provider".equals(item.getName())) {
                        try {
                            // The provider value is URL-decoded as UTF-8 and parsed from JSON into
                            // Provider. A decoding or parsing failure is caught, leaves provider
                            // null, and the branches below then run as if no provider had been
                            // given.
                            String providerString = URLDecoder.decode(item.getValue(), "UTF-8");
                            Gson g = new Gson();
                            provider = g.fromJson(providerString, Provider.class);
                        } catch (JsonSyntaxException | UnsupportedEncodingException e) {
                        }
                    } else if ("subject".equals(item.getName())) {
                        subject = item.getValue();
                    } else if ("fromActivity".equals(item.getName())) {
                        fromActivity = item.getValue();
                    } else if ("h2g_org_id".equals(item.getName())) {
                        serviceForCategory = item.getValue().replace(" ", "+");
                    } else if ("ltkId".equals(item.getName())) {
                        epicMessageId = item.getValue();
                    }
                }
            }

            // Branch order sets priority: a provider wins, then an ltkId (component messaging
            // only), then a subject or h2g_org_id value. Example: a link carrying both provider
            // and subject preselects only the provider.
            if (provider != null) {
                if (isComponentMessages) {
                    Bundle existingBundle = intent.getBundleExtra("fragmentArguments");
                    if (existingBundle != null) {
                        // Arguments for the chosen provider replace the existing bundle and keep
                        // its web manager class and arguments through
                        // mergeExistingWebManagerArgsIntoNewBundle; without existing arguments
                        // nothing changes.
                        Bundle providerArguments = api.buildProviderMessageArgs(pc, provider.getId(), provider.getName(), provider.isPcp(), provider.getPcpType());
                        BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingBundle, providerArguments);
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", providerArguments);
                    }
                } else {
                    ComposeActivity.configureProviderIntent(intent, provider);
                }
            } else if (!StringUtils.isNullOrWhiteSpace(epicMessageId) && isComponentMessages) {
                Bundle existingBundle = intent.getBundleExtra("fragmentArguments");
                if (existingBundle != null) {
                    // Recipient arguments are built from the message id and merged in the same way
                    // as on the provider path.
                    Bundle providerArguments = api.buildMessageRecipientArgs(pc, epicMessageId);
                    BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingBundle, providerArguments);
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", providerArguments);
                }
            } else if (!StringUtils.isNullOrWhiteSpace(subject) || !StringUtils.isNullOrWhiteSpace(serviceForCategory)) {

                if (isComponentMessages) {
                    Bundle existingBundle = intent.getBundleExtra("fragmentArguments");
                    if (existingBundle != null) {
                        // Compose arguments take the subject and the h2g_org_id value, either of
                        // which may be blank.
                        Bundle providerArguments = api.getComposeMessageArgs(pc, subject, serviceForCategory);
                        BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingBundle, providerArguments);
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", providerArguments);
                    }
                } else if (!StringUtils.isNullOrWhiteSpace(fromActivity) && (fromActivity.equalsIgnoreCase(Integer.toString(4)) || fromActivity.equalsIgnoreCase(Integer.toString(2)))) {
                    ComposeActivity.configureSubjectIntent(intent, subject, Integer.parseInt(fromActivity));
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.MED_ADVICE_TITLE);
        }
    },
    /**
     * Customer-service counterpart of LEGACY_GET_MEDICAL_ADVICE, with the same organization
     * handling and CUSTOMERSERVICE as the fallback category.
     */
    LEGACY_GET_CUSTOMER_SERVICE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            // Supported only with the 2019 customer service messages feature, as are the other
            // customer service constants.
            return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[0]);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isFeatureEnabled() {
            // Access if the Messages component is available or the person has the security point
            boolean isComponentMessages = false;
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                if (accessResult == ComponentAccessResult.ACCESS_ALLOWED) {
                    isComponentMessages = true;
                }
            }
            // Either component access for the current patient or the CUSTOMERSERVICE category on
            // the current person enables it.
            return isComponentMessages || Session.personHasCategory("CUSTOMERSERVICE", Session.getCurrentPerson());
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys.
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());

            intent.putExtra("extras_msgShouldRefreshWebview", true);

            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries == null) {
                return;
            }

            String id = "";
            String name = "";

            queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries != null) {
                for (Parameter item : queries) {
                    if ("h2g_org_id".equals(item.getName())) {
                        id = item.getValue().replace(" ", "+");
                    } else if ("remoteOrgName".equals(item.getName())) {
                        name = item.getValue().replace("+", " ");
                    }
                }
            }

            if (!StringHelper.isEmpty(id)) {
                OrganizationInfo organization = new OrganizationInfo(id, name, true);

                intent.putExtra("extras_msgOrganization", organization);
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.CUST_SVC_TITLE);
        }
    },
    /**
     * Customer-service compose entry. The component path opens the compose fragment, and the
     * legacy path can carry an encrypted message-info value.
     */
    GET_CUSTOMER_SERVICE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"CUSTOMERSERVICE"});
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                return accessResult == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return false;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null && api.getMessagesAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED) {
                // Same compose fragment as GET_BILLING_CUSTOMER_SERVICE, built only when the given
                // pc has messaging access.
                Fragment fragment = api.getMessageComposeWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }


        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys.
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Written before the early returns, so the customer-service type is always present.
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries == null) {
                return;
            }

            // Component messaging ignores the query parameters entirely; only the legacy path
            // reads messageinfo.
            boolean isComponentMessages = this.isComponentFeature();
            if (isComponentMessages) {
                return;
            }

            queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries != null) {
                for (Parameter p : queries) {
                    // Only the first messageinfo parameter is read, and the loop stops there even
                    // when it is blank; spaces in the value become '+'.
                    if ("messageinfo".equalsIgnoreCase(p.getName())) {
                        String encryptedParameter = p.getValue();
                        if (!StringUtils.isNullOrWhiteSpace(encryptedParameter)) {
                            intent.putExtra("extras_encmsginfo", encryptedParameter.replace(' ', '+'));
                        }
                        break;
                    }
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.CUST_SVC_TITLE);
        }
    },
    /**
     * Billing customer-service compose entry. Its security depends on the server's feature years,
     * and its component arguments are built from account and context parameters.
     */
    GET_BILLING_CUSTOMER_SERVICE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        // Newest feature first: with the 2022 subtopics feature only MESSAGESBILLING matters; with
        // the 2021 feature both CUSTOMERSERVICE and MESSAGESBILLING are required; otherwise
        // CUSTOMERSERVICE alone. The empty point set below is not used by this override.
        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            if (Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MSG_TYPE_SPECIFIC_SUBTOPICS)) {
                return Session.personHasCategory("MESSAGESBILLING", person);
            } else if (Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.APPLE_WATCH_SNOWFLAKE)) {
                return Session.personHasCategory("CUSTOMERSERVICE", person) && Session.personHasCategory("MESSAGESBILLING", person);
            } else {
                return Session.personHasCategory("CUSTOMERSERVICE", person);
            }
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                return accessResult == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return false;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null && api.getMessagesAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED) {
                Fragment fragment = api.getMessageComposeWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys.
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries == null) {
                return;
            }

            boolean isComponentMessages = this.isComponentFeature();
            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            String channelId = "";
            String messageLinkID = "";
            String encryptedMessageInfo = "";
            queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries != null) {
                for (Parameter p : queries) {
                    if ("account".equalsIgnoreCase(p.getName())) {
                        // account and context take decoded values, while messageinfo keeps its raw
                        // value.
                        channelId = p.getDecodedValue();
                    } else if ("context".equalsIgnoreCase(p.getName())) {
                        messageLinkID = p.getDecodedValue();
                    } else if ("messageinfo".equalsIgnoreCase(p.getName())) {
                        encryptedMessageInfo = p.getValue();
                    }
                }
            }

            if (isComponentMessages) {
                // Both account and context are required on the component path; if either is
                // missing, the intent keeps its arguments.
                if (StringUtils.isNullOrWhiteSpace(channelId) || StringUtils.isNullOrWhiteSpace(messageLinkID)) {
                    return;
                }
                IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                if (api == null) {
                    return;
                }
                Bundle existingBundle = intent.getBundleExtra("fragmentArguments"); //use existing bundle rather than building new one so title and prompt systems are passed through
                if (existingBundle != null) {
                    // Attachment arguments for the account and context replace the existing
                    // bundle, keeping its web manager class and arguments.
                    Bundle attachmentArgs = api.buildMessageAttachmentArgs(pc, channelId, messageLinkID);
                    attachmentArgs = BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingBundle, attachmentArgs);
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", attachmentArgs);
                }
            } else if (!StringUtils.isNullOrWhiteSpace(encryptedMessageInfo)) {
                intent.putExtra("extras_encmsginfo", encryptedMessageInfo.replace(' ', '+'));
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.CUST_SVC_TITLE);
        }
    },
    /**
     * Web premium billing feature. It is badged -1 when a new insurance invoice alert exists, and
     * its deep-link parameters are renamed for the web activity.
     */
    PREMIUM_BILLING {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_premium_billing);
        }

        @Override
        public boolean isServerSupported() {
            // Needs web app support and the 2018 premium billing feature.
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.MO_PREMIUM_BILLING);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PREMIUMBILLING"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebPremiumBillingActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_INSURANCE_INVOICE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public int makeBadgeNum(Map<String, Integer> alertNums) {
            // -1 whenever the invoice key is present, whatever its count; otherwise 0.
            if (alertNums.containsKey(AlertType.NEW_INSURANCE_INVOICE.getTypeString())) {
                return -1;
            }
            return 0;
        }

        @Override
        public String customizeFeatureString() {
            return "premiumbilling";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Runs only when a queryparameters extra exists. It copies each query parameter into a
            // new list stored under 'parameters', decoding each value first and mapping the names
            // id to payment and accountId to autopay. Example: id=7 becomes payment=7.
            if (intent.hasExtra("queryparameters")) {

                ArrayList<Parameter> params = new ArrayList<>(); //Create our parameters list.
                List<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
                if (parameters != null) {
                    for (Parameter p : parameters) {
                        // setValue changes the Parameter object read from the intent, so the
                        // decoded value is the one copied into the new list.
                        p.setValue(p.getDecodedValue());
                        String newValue = null;
                        if (p.getName().equals("id")) {
                            newValue = "payment";
                        } else if (p.getName().equals("accountId")) {
                            newValue = "autopay";
                        }
                        params.add(new Parameter(newValue, p.getValue()));
                    }
                }
                intent.putParcelableArrayListExtra("parameters", params);
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getString(context, CustomStrings.StringType.PREMIUM_BILLING);
        }
    },
    /**
     * Native account settings, supported with the 2014 insurance feature; the empty point set lets
     * every person pass the base security check.
     */
    ACCOUNT_SETTINGS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_accountsettings);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2014Feature(AuthenticateResponse.Available2014Features.Insurance);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[0]);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AccountSettingsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "accountsettings";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.ACCOUNT_SETTINGS_TITLE);
        }
    },
    /**
     * Notification preferences. With the 2021 personal information feature it becomes a
     * personal-information web page; otherwise it opens NotificationPreferencesActivity.
     */
    NOTIFICATION_PREFERENCES {

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Component mode uses the base server-and-security check; non-component mode depends
            // only on AccountSettingsHelper.
            if (isComponentFeature()) {
                return super.isFeatureEnabled(person);
            }

            return AccountSettingsHelper.isAccountSettingsEnabled();
        }

        @Override
        public boolean isComponentFeature() {
            return Session.hasAvailable2021Feature(AuthenticateResponse.Available2021Features.MO_PERSONAL_INFORMATION);
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // Passes in non-component mode, for non-proxy persons, or for proxies holding
            // ADDRESSCHANGE; only a proxy without that category in component mode is refused.
            return !isComponentFeature() || !Session.isProxyPerson(person) || Session.personHasCategory("ADDRESSCHANGE", person);
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deeplink) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            MyChartWebArgs webArgs;
            // showUserInfoInTitleBar=1 in the deep link switches to the signed-in user's own
            // patient context instead of the given pc.
            if (BaseFeatureType.isShowUserInfoInTitleBar(deeplink)) {
                PatientContext userPatientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getUser().getPatient());
                webArgs = new MyChartWebArgs(uc, userPatientContext, "handleepichttp", null);
            } else {
                webArgs = new MyChartWebArgs(uc, pc, "handleepichttp", null);
            }
            MyChartWebViewFragmentManager manager = new AccountSettingsFragmentManager();
            MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithRefresh(webArgs, manager, null, MyChartWebViewFragment.ButtonStyle.CLOSE, true);

            Intent webIntent = ComponentActivity.makeIntent(context, webFragment);

            // Whatever deep link was passed, the generic link extra always points at the personal
            // information page.
            String deeplinkUrl = new WPAPIActivityIdentifier.PersonalInformation().deepLinkUrl();
            return ComponentActivity.addStringExtra(webIntent, "KEY_GENERIC_LINK", deeplinkUrl);
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return NotificationPreferencesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "notification_preferences";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            // The default title comes from an app string resource rather than CustomStrings.
            return context.getString(R.string.wp_notification_preferences_title);
        }
    },
    /**
     * Care team entry that targets MainActivity and never appears on the springboard;
     * CARE_TEAM_ACTIVITY is the component-based counterpart.
     */
    CARE_TEAM {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_icon_careteam);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PROVIDERWIDGETLIST"});
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CARETEAM";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            // MainActivity is the target; this constant has no component intent of its own.
            return MainActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "careteam";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return context.getString(R.string.wp_fragment_pt_careteam_header);
        }
    },
    /**
     * Component care team screen, enabled by the care team component's access for the given
     * patient.
     */
    CARE_TEAM_ACTIVITY {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_icon_careteam);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PROVIDERWIDGETLIST"});
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CARETEAM_ACTIVITY";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                ICareTeamComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                // Only an IWPPatient with ACCESS_ALLOWED from a registered care team component is
                // enabled.
                boolean hasCareTeamPermission = api != null && api.getCareTeamAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = hasCareTeamPermission;
            }
            return enabled;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            ICareTeamComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (api != null) {
                // The display name, including any custom name, titles the care team fragment.
                Fragment fragment = api.getCareTeamFragment(pc, getName(context));
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "careteam_activity";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return context.getString(R.string.wp_fragment_pt_careteam_header);
        }
    },
    /**
     * Status screen from the infection control component. It is supported when the server has the
     * covid status feature and enabled by the component's access.
     */
    COVID_STATUS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_covidstatus);
        }

        @Override
        public boolean isServerSupported() {
            return Session.getServer().isFeatureAvailable(SupportedFeature.COVID_STATUS);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // An empty point set, so the security check passes; isFeatureEnabled below ignores it
            // anyway.
            return securityPointSet(new String[0]);
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IInfectionControlComponentAPI component = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean hasCovidStatusPermission = component != null && pc != null && component.getCovidStatusAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = hasCovidStatusPermission;
            }
            return enabled;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IInfectionControlComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            if (api != null) {
                Fragment fragment = api.getCovidStatusFragment(pc, getName(context));
                // Uses makeIntentWithOptions with three fixed flags instead of plain makeIntent.
                return ComponentActivity.makeIntentWithOptions(context, fragment, false, true, false);
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "covidstatus";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getString(context, CustomStrings.StringType.COVID_ACTIVITY_TITLE);
        }
    },
    /**
     * Home of IMyChartNowComponentAPI when that component is registered. Otherwise it falls back
     * to the main activity, unless the home page component grants access, in which case no intent
     * is returned.
     */
    MYCHART_NOW_HOME {
        // Declared before its _name field; Java lets a method reference a field declared later in
        // the same body.
        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[0]);
        }


        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IMyChartNowComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean hasAccess = api != null && api.getNowAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = hasAccess;
            }
            return enabled;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            //If Now is implemented, start the module, otherwise jump to the web home page
            IMyChartNowComponentAPI nowApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (nowApi != null) {
                // The deep link's query parameters are handed to the component API, which returns
                // a full URL; a blank result opens the plain home fragment instead.
                String deepLinkUrlWithParams = nowApi.buildDeepLinkUrl(new DeepLink(deepLinkUrl).buildQueryParams());
                if (!StringUtils.isNullOrWhiteSpace(deepLinkUrlWithParams)) {
                    Fragment f = nowApi.getNowFragment(pc, deepLinkUrlWithParams, false);
                    return ComponentActivity.makeIntent(context, f);
                } else {
                    Fragment f = nowApi.getNowHomeFragment(pc);
                    return ComponentActivity.makeIntent(context, f);
                }
            } else {

                // With the home page available, no intent is returned.
                IHomePageComponentAPI homepageApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                UserContext uc =
                        ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
                // Home page access for the user makes this return null; otherwise the main
                // activity intent is returned.
                if (uc != null && homepageApi != null && homepageApi.getHomePageAccess(uc) == ComponentAccessResult.ACCESS_ALLOWED) {
                    return null;
                }

                return MyChartManager.getMainActivityIntentInternal(context);
            }
        }


        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {

        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }
    },
    /**
     * Catch-all constant that is never server-supported, so the base isFeatureEnabled is always
     * false for it, and it keeps no name.
     */
    UNSUPPORTED {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return false;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return null;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        // Ignores the argument and always stores an empty string, so getName returns null before
        // any setName call and '' after one.
        @Override
        public void setName(String name) {
            _name = "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Symptom checker web view, supported with the 2018 feature and web apps.
     */
    SYMPTOMCHECKER {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_symptom_checker);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.MO_SYMPTOMCHECKER)
                    && WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"SELFTRIAGE"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return SymptomCheckerWebViewActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "symptomchecker";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringHelper.isEmpty(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.SYMPTOM_CHECKER_TITLE);
        }
    },
    /**
     * Family access web page, judged against the signed-in user rather than the selected person.
     */
    FAMILY_ACCESS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Home page servers gate it with PERSONALIZE, older ones with SENDPROXYINVITE.
            if (Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.HomePage)) {
                return securityPointSet(new String[]{"PERSONALIZE"});
            }
            return securityPointSet(new String[]{"SENDPROXYINVITE"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebFamilyAccessActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            // No fallback: this returns null until setName stores a value.
            return _name;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // The person argument is ignored, and the base point check runs against
            // Session.getUser().
            return super.isSecurityEnabled(Session.getUser());
        }

        @Override
        public boolean isFeatureEnabled() {
            boolean doesServerSupport = isServerSupported();
            if (!doesServerSupport) {
                return false;
            }

            // Requires server support and a user for whom isPatient() is true; only then is
            // security checked against the user's person.
            return Session.getUser().isPatient() && isSecurityEnabled(Session.getUserPerson());
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Not a springboard item.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }
    },
    /**
     * Education list component on the springboard; modifyIntent can open a single education title
     * instead.
     */
    EDUCATION {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_education);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"EDUCATIONLIST"});
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_EDUCATION";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IEducationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean canCheckHistory = api != null && api.getEducationListAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IEducationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (api != null) {
                // The display name, including any custom name, titles the list fragment.
                Fragment fragment = api.getEducationListFragment(pc, getName(context));
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "education";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.EDUCATION_TITLE);
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            IEducationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (api != null && pc != null && queryParameters != null) {
                // Stops at the first titleId (case-insensitive); without one the intent keeps its
                // arguments.
                String titleId = null;

                for (Parameter param : queryParameters) {
                    if (param.getName().equalsIgnoreCase("titleId")) {
                        titleId = param.getValue();
                        break;
                    }
                }

                Bundle existingBundle = intent.getBundleExtra("fragmentArguments");
                if (!StringUtils.isNullOrWhiteSpace(titleId)) {
                    Bundle bundle = api.buildEducationTitleArgs(pc, titleId);
                    // When arguments already exist, their manager class and manager arguments are
                    // carried over; otherwise the freshly built bundle is used alone.
                    if (existingBundle != null) {
                        bundle = BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingBundle, bundle);
                    }
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", bundle);
                }
            }
        }
    },
    /**
     * Deep-link-only education point, supported with the 2018 education feature and enabled by
     * education point access.
     */
    EDUCATION_POINT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.EDUCATION);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PATIENTHANDOUTS"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IEducationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean canCheckHistory = api != null && api.getEducationPointAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys
        }

        @Override
        public String customizeFeatureString() {
            // Shares 'education' with EDUCATION; because this constant is declared later,
            // getAllCustomFeatureMap maps that key here.
            return "education";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return CustomStrings.getString(context, CustomStrings.StringType.EDUCATION_TITLE);
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IEducationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (api != null) {
                // Empty identifiers and title build a placeholder point fragment; modifyIntent
                // replaces its arguments from the deep link.
                Fragment fragment = api.getEducationPointFragment(pc, "", "", "", "", true, MyChartWebViewFragment.ButtonStyle.CLOSE, "");
                return ComponentActivity.makeIntent(context, fragment);
            }
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            IEducationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            if (api != null && pc != null && queryParameters != null) {
                String taskTitle = "";
                String iedId = "";
                String iedKey = "";
                String ltkId = "";
                String ltkInstant = "";
                for (Parameter param : queryParameters) {
                    // Names match case-insensitively, and a later duplicate overwrites an earlier
                    // one.
                    if (param.getName().equalsIgnoreCase("iedID")) {
                        iedId = param.getValue();
                    } else if (param.getName().equalsIgnoreCase("iedKey")) {
                        iedKey = param.getValue();
                    } else if (param.getName().equalsIgnoreCase("ltkID")) {
                        ltkId = param.getValue();
                    } else if (param.getName().equalsIgnoreCase("ltkInstant")) {
                        ltkInstant = param.getValue();
                    } else if (param.getName().equalsIgnoreCase("taskTitle")) {
                        taskTitle = param.getValue();
                    }
                }

                // A missing taskTitle becomes the localized education title; the other missing
                // values stay empty and are passed on as they are.
                if (taskTitle.isEmpty()) {
                    taskTitle = CustomStrings.getString(context, CustomStrings.StringType.EDUCATION_TITLE);
                }
                Fragment fragment = api.getEducationPointFragment(pc, iedId, ltkId, ltkInstant, taskTitle, true, MyChartWebViewFragment.ButtonStyle.CLOSE, iedKey);
                Bundle args = fragment.getArguments();
                intent.removeExtra("fragmentArguments");
                intent.putExtra("fragmentArguments", args);
            }
        }

    },
    /**
     * Documents component on the springboard, badged by new released-document counts through the
     * base makeBadgeNum.
     */
    MY_DOCUMENTS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_document_center);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.MO_MY_DOCUMENTS);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"MYDOCUMENTS"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_RELEASED_DOCUMENT};
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IMyDocumentsComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean canCheckHistory = api != null && pc != null && api.getPatientDocumentsAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = canCheckHistory;
            }
            return enabled;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMyDocumentsComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            if (api != null && pc != null && context != null) {
                Fragment f = api.getDocumentsFragment(pc, context);
                return ComponentActivity.makeIntent(context, f);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            if (serverFeatures.contains(this)) {
                mainList.add(new SpringboardFeatureEntry(orgName, this, alertList));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "mydocuments";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.getString(context, CustomStrings.StringType.DOCUMENT_CENTER_TITLE);
        }
    },
    /**
     * Document hub web page shown through a deep-link fragment manager. Its security set lists
     * nine document-related points, any one of which unlocks it under the base rule.
     */
    DOCUMENT_HUB {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            // Web support is checked for the session's proxy status rather than in general.
            return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.HomePage) && WebAppUtil.isWebAppSupportedForUser(Session.isProxyUser());
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"MYDOCUMENTS", "DOWNLOADCCD", "DOWNLOADVISITSUMMARY", "TRANSMITVISITSUMMARYCE", "TRANSMITVISITSUMMARYDIRECT", "TRANSMITVISITSUMMARYEMAIL", "ROIACCESS", "USERAUDITTRAIL", "MYCHARTAUDITTRAIL"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys. N/A.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Intent getComponentIntent(Context context, final PatientContext pc, String deepLinkUrl) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());

            if (context != null && uc != null) {
                MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "documents", null);
                // The deep link goes to the fragment manager, while the web args name the
                // documents target.
                MyChartWebViewFragmentManager manager = new DeepLinkWebFragmentManager(deepLinkUrl);
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithDefaults(webArgs, manager, context.getString(R.string.wp_document_hub_title), MyChartWebViewFragment.ButtonStyle.NONE);

                Intent webIntent = ComponentActivity.makeIntent(context, webFragment);
                return webIntent;
            }
            return null;
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Upcoming orders web component, enabled by its component access check alone.
     */
    UPCOMING_ORDERS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported() && Session.getServer().isFeatureAvailable(SupportedFeature.UPCOMING_ORDERS);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"UPCOMINGORDERS"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys. N/A.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            IWPPatient patient = null;
            if (person instanceof IWPPatient) {
                patient = (IWPPatient) person;
            }

            IUpcomingOrdersComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
            // A non-patient person still gets a patient context built with a null patient, and
            // that context's access answer decides.
            return api != null && patientContext != null && api.getUpcomingOrdersAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IUpcomingOrdersComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
            if (api != null && context != null) {
                Fragment fragment = api.getUpcomingOrdersWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }

            return null;
        }

        @Override
        public void setName(String name) {
            //BaseFeatureType UPCOMING_ORDERS needs no name
        }

        @Override
        public String getName(Context context) {
            return "";
        }
    },
    /**
     * Home page shortcut personalization, enabled by the home page component's shortcut access for
     * the session's user context.
     */
    SHORTCUT_PERSONALIZATION {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return Session.getServer().isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            IHomePageComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            // Uses Session.getUserContext here, while getComponentIntent builds its own user
            // context through ContextProvider.
            UserContext uc = Session.getUserContext();
            return api != null && uc != null && api.getShortcutPersonalizationAccess(uc) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add as springboard keys. N/A.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            IHomePageComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (api != null && context != null) {
                Fragment fragment = api.getShortcutPersonalizationFragment(uc, pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }

            return null;
        }

        @Override
        public void setName(String name) {
            //BaseFeatureType SHORTCUT_PERSONALIZATION needs no name
        }

        @Override
        public String getName(Context context) {
            return "";
        }
    },
    /**
     * Future appointment detail built by FutureAppointmentFragment; it is named after the
     * appointments list unless renamed.
     */
    FUTURE_APPOINTMENT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Either the appointment-details point or the pre-admission point unlocks it.
            return securityPointSet(new String[]{"APPTDETAILS", "PREADMISSION"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            return FutureAppointmentFragment.makeFutureAppointmentIntent(context);
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            // Falls back to APPOINTMENTS_LIST's name, including that constant's custom name if one
            // is set.
            return BaseFeatureType.APPOINTMENTS_LIST.getName(context);
        }
    },
    /**
     * After-visit summary screen for a past appointment, also named after the appointments list.
     */
    PAST_APPOINTMENT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_appointments);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"VISITSUMMARY", "ADMISSIONS"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentAfterVisitSummaryActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return BaseFeatureType.APPOINTMENTS_LIST.getName(context);
        }

    },
    /**
     * Message detail in MessagesActivity, with no component path.
     */
    LEGACY_MESSAGE_DETAIL {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"INBOX"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return BaseFeatureType.MESSAGES_LIST.getName(context);
        }
    },
    /**
     * Message detail that opens in the messaging component or in MessagesActivity, with
     * modifyIntent choosing the message from deep-link identifiers.
     */
    MESSAGE_DETAIL {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"INBOX"});
        }

        @Override
        public boolean isComponentFeature() {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null) {
                ComponentAccessResult accessResult = api.getMessagesAccess(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()));
                return accessResult == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return false;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMessagingComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (api != null && pc != null && context != null) {
                Fragment fragment = api.getMessagesWebFragment(pc, context);
                return ComponentActivity.makeIntent(context, fragment);
            }

            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            if (queries == null) {
                return;
            }

            // Decided once from the session patient's messaging access and used below to pick the
            // component or the legacy path.
            boolean isComponentMessages = this.isComponentFeature();
            boolean isEncrypted = false;

            PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
            IMessagingComponentAPI api;

            // id starts as null to record whether an 'id' parameter was seen. When one was, param
            // becomes 'id'; otherwise the value from mid, emid or messageid is used with param
            // 'message'.
            String id = null;
            String mid = "";
            String param = "message";
            String orgName = "";
            queries = intent.getParcelableArrayListExtra("queryparameters");
            if (queries != null) {
                for (Parameter item : queries) {
                    if ("id".equals(item.getName())) {
                        id = item.getValue().replace(" ", "+");
                        param = "id";
                    } else if ("mid".equals(item.getName())) {
                        mid = item.getValue().replace(" ", "+");
                    } else if ("isencrypted".equals(item.getName())) {
                        isEncrypted = Boolean.parseBoolean(item.getValue());
                    } else if ("emid".equals(item.getName())) {
                        mid = item.getValue().replace(" ", "+");
                        isEncrypted = true;
                    } else if ("h2g_org_id".equals(item.getName())) {
                        // The h2g_org_id value is passed to buildMessageDetailArgs as orgName,
                        // with spaces turned into '+'.
                        orgName = item.getValue().replace(" ", "+");
                    } else if ("messageid".equals(item.getName())) {
                        mid = item.getValue().replace(" ", "+");
                    }
                }
            }

            // Example: ?mid=12 34 gives id '12+34' with param 'message'; ?id=9&mid=5 gives id '9'
            // with param 'id'.
            if (id == null) {
                id = mid;
            }

            if (!StringHelper.isEmpty(id)) {
                if (isComponentMessages) {
                    api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
                    if (api == null) {
                        return;
                    }

                    Bundle existingBundle = intent.getBundleExtra("fragmentArguments"); //use existing bundle for title, buttonStyle, and prompt system
                    if (existingBundle != null) {
                        Bundle tempArguments = api.buildMessageDetailArgs(pc, id, param, isEncrypted, orgName);
                        tempArguments = BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingBundle, tempArguments); //use existing bundle for title, buttonStyle, and prompt system
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", tempArguments);
                    }
                } else {
                    // The legacy path needs only the id and the encrypted flag.
                    MessagesActivity.configureMessageDetailIntent(intent, id, isEncrypted);
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return BaseFeatureType.MESSAGES_LIST.getName(context);
        }
    },
    /**
     * Single test result. It opens in the test results component when that component holds the
     * result, and in TestResultDetailActivity otherwise.
     */
    TEST_RESULTS_DETAIL {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.branding_springboard_testresults);
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"LABDETAILS"});
        }

        // The component decision depends on the data: hasTestResult is asked whether the component
        // has this particular id for the current patient.
        @Override
        public boolean isComponentFeature(String id) {
            ITestResultsComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

            if (api != null) {
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
                return api.hasTestResult(pc, id);
            }
            return false;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TestResultDetailActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String id) {
            ITestResultsComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

            if (api != null) {
                // The third argument is used as the result id for the fragment.
                Fragment f = api.getTestResultsFragment(pc, getName(context), id);
                return ComponentActivity.makeIntent(context, f);
            }
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ArrayList<Parameter> queries = intent.getParcelableArrayListExtra("queryparameters");

            // Calls the id-based check with null and then passes every query parameter, decoded,
            // to buildTestResultsArgs.
            if (isComponentFeature(null) && queries != null) {
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
                ITestResultsComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

                if (api != null && pc != null) {
                    List<com.brivitra.patientengagement.core.mychartweb.Parameter> params = new ArrayList<>();
                    for (Parameter param : queries) {
                        params.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(param.getName(), param.getDecodedValue()));
                    }


                    Bundle existingBundle = intent.getBundleExtra("fragmentArguments");

                    if (existingBundle != null) {
                        Bundle tempArguments = api.buildTestResultsArgs(pc, context, getName(context), params);
                        tempArguments = BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingBundle, tempArguments);
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", tempArguments);
                    }
                }
            }
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            // Falls back to TEST_RESULTS_LIST's name.
            return BaseFeatureType.TEST_RESULTS_LIST.getName(context);
        }
    },
    /**
     * Page for managing linked external accounts, supported when community management is.
     */
    COMMUNITY_MANAGE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return CommunityUtil.isCommunityManageSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"MANAGEEXTERNALACCOUNTS"});
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // With the home page feature, the person's own points decide; without it, a proxy user
            // is checked as the signed-in user instead of the given person.
            if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                return super.isSecurityEnabled(person);
            }

            return super.isSecurityEnabled(Session.isProxyUser() ? Session.getUser() : person);
        }

        @Override
        public String getActivityDescriptor() {
            // An empty descriptor rather than null, so isFeatureFiltered matches it only if the
            // ignore list contains an empty string.
            return "";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebCommunityManageMyAccountsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String orgName, List<SpringboardItem> mainList,
                                     Map<String, Integer> alertList, Set<BaseFeatureType> serverFeatures) {
            // Don't add.
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            return context.getString(R.string.wp_community_link_my_accounts_title);
        }
    },
    /**
     * Launcher target for FDILauncherActivity with no security points; it has a customization key
     * but no springboard entry.
     */
    FDI_LINK_ACTIVITY {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public String customizeFeatureString() {
            return "fdi_launch_activity";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return FDILauncherActivity.class;
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
            // Don't add.
        }
    },
    /**
     * Custom web mode jump with no security points, reachable through its customization key.
     */
    CUSTOM_MODE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public String customizeFeatureString() {
            return "custom_web_mode";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return CustomWebModeJumpActivity.class;
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }
    },
    GENERIC_MO_JUMP {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported() && Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Enablement checks only the 2019 feature and skips both web app support and security.
            return Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP);
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            // The two-argument form passes a null deep link on to the three-argument form.
            String deepLinkUrl = null;
            return getComponentIntent(context, pc, deepLinkUrl);
        }

        @Override
        public Intent getComponentIntent(Context context, final PatientContext pc, String deepLinkUrl) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());

            if (uc != null) {
                // A null user context yields null; the given pc goes into the web args unchecked.
                MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "handleepichttp", null);
                MyChartWebViewFragmentManager manager = new DeepLinkWebFragmentManager(deepLinkUrl);
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithRefresh(webArgs, manager, null, MyChartWebViewFragment.ButtonStyle.CLOSE, true);

                Intent webIntent = ComponentActivity.makeIntent(context, webFragment);
                return webIntent;
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "generic_mo";
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_GENERIC_MO";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Account deactivation page, opened through GENERIC_MO_JUMP for the signed-in user's own
     * patient with user info shown in the title bar.
     */
    ACCOUNT_DEACTIVATION {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.ACCOUNT_DEACTIVATION);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"DEACTIVATEACCOUNT"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            WebServer server = Session.getServer();
            AuthenticateResponse user = Session.getUser();
            if (server != null && user != null) {
                // Ignores the given pc and builds a context for the user's own patient, so the
                // page is tied to that patient rather than the selected one.
                PatientContext currentPc = ContextProvider.getInstance().createPatientContext(server, user, user.getPatient());
                Intent intent = GENERIC_MO_JUMP.getComponentIntent(context, currentPc, deepLinkUrl);
                // Sets showUserInfoInTitleBar as a boolean extra and repeats the deep link under
                // KEY_GENERIC_LINK.
                intent.putExtra("showUserInfoInTitleBar", true);
                return ComponentActivity.addStringExtra(intent, "KEY_GENERIC_LINK", deepLinkUrl);
            }

            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getActivityDescriptor() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    COPYRIGHT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return BaseFeatureType.GENERIC_MO_JUMP.isServerSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            WebServer server = Session.getServer();
            AuthenticateResponse user = Session.getUser();
            if (server != null && user != null) {
                PatientContext currentPc = ContextProvider.getInstance().createPatientContext(server, user, user.getPatient());
                Intent intent = BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(context, currentPc, deepLinkUrl);
                intent.putExtra("showUserInfoInTitleBar", true);
                return ComponentActivity.addStringExtra(intent, "KEY_GENERIC_LINK", deepLinkUrl);
            }

            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public String getActivityDescriptor() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Personalization screen. It uses component mode when the organization has the home page
     * feature and LegacyPersonalizeActivity otherwise, and PersonalizeHelper decides enablement.
     */
    PERSONALIZE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            return PersonalizeHelper.isPersonalizeEnabled();
        }

        @Override
        public boolean isComponentFeature() {
            OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
            // A null organization context or a null organization counts as having no home page.
            return orgContext != null && orgContext.getOrganization() != null && orgContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            Fragment f = PersonalizeFragment.newInstance(uc);
            // Wraps PersonalizeFragment with three fixed option flags; the given pc is not used.
            Intent activityIntent = ComponentActivity.makeIntentWithOptions(context, f, true, false, false);
            return activityIntent;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return LegacyPersonalizeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "personalize";
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_PERSONALIZE";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Mobile account settings in AccountSettingsActivity, enabled solely by AccountSettingsHelper.
     */
    MOBILE_ACCOUNT_SETTINGS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            return AccountSettingsHelper.isAccountSettingsEnabled();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AccountSettingsActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "mobile_account_settings";
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_MOBILE_ACCOUNT_SETTINGS";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Password change screen in reset mode, enabled when account settings and password change are
     * both enabled.
     */
    CHANGE_PASSWORD {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
           return AccountSettingsHelper.isAccountSettingsEnabled() && AccountSettingsHelper.isPasswordChangeEnabled();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return PasswordChangeActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "change_password";
        }

        @Override
        public String getActivityDescriptor() {
            return "CHANGE_PASSWORD";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The base modifyIntent does nothing, so the only effect is setting the reset type.
            super.modifyIntent(intent, context);
            PasswordChangeActivity.setPasswordChangeType(intent, PasswordChangeActivity.PasswordChangeType.PasswordReset);
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * App preferences in PreferencesFragmentActivity; with no security points and constant server
     * support, the base check always enables it.
     */
    APP_PREFERENCES {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
           return PreferencesFragmentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "mobile_app_preferences";
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_APP_PREFERENCES";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Paperless statements signup, gated by the billing inquiry points and badged by paperless
     * signup counts through the base makeBadgeNum.
     */
    PAPERLESS_STATEMENTS{
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
           return PaperlessSignupActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.PAPERLESS_SIGNUP};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "paperless";
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PAPERLESS";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Financial assistance web page, gated by the FINANCIALASSISTANCE point.
     */
    FINANCIAL_ASSISTANCE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"FINANCIALASSISTANCE"});
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebFinancialAssistanceActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "financialassistance";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Internal appointment monitoring debug screen. It is always enabled and has a fixed name that
     * setName cannot change.
     */
    TEST_APPOINTMENT_MONITORING {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentMonitoringDebugActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "internal_appointment_monitoring";
        }

        @Override
        public void setName(String name) {
        }

        @Override
        public String getName(Context context) {
            return "Test Appointment Monitoring";
        }
    },
    /**
     * Internal button sandbox fragment, always enabled, with a fixed name.
     */
    BUTTON_SANDBOX {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            return true;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            return ComponentActivity.makeIntent(context, new ButtonSandboxFragment());
        }

        @Override
        public String customizeFeatureString() {
            return "button_sandbox";
        }

        @Override
        public void setName(String name) {
        }

        @Override
        public String getName(Context context) {
            return "Button Sandbox";
        }
    },
    /**
     * Attachment opening through DocumentLauncherActivity, with no security points.
     */
    OPEN_ATTACHMENT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return DocumentLauncherActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Contact verification web page with a personal information fragment manager;
     * EMAIL_VERIFICATION and MOBILE_VERIFICATION differ only in their web target.
     */
    CONTACT_VERIFICATION {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            // Needs the 2020 contact verification feature and web support for the session's proxy
            // status.
            return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION) && WebAppUtil.isWebAppSupportedForUser(Session.isProxyUser());
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());

            if (uc != null) {
                MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "contactverification", null);
                MyChartWebViewFragmentManager manager = new PersonalInformationFragmentManager();
                // Refreshable fragment with the personal information title and a CLOSE button.
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithRefresh(webArgs, manager, context.getString(R.string.wp_personal_information_title), MyChartWebViewFragment.ButtonStyle.CLOSE, true);

                Intent webIntent = ComponentActivity.makeIntent(context, webFragment);

                return webIntent;
            }

            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Email verification, built like CONTACT_VERIFICATION with its own web target.
     */
    EMAIL_VERIFICATION {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION) && WebAppUtil.isWebAppSupportedForUser(Session.isProxyUser());
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());

            if (uc != null) {
                MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "emailverification", null);
                MyChartWebViewFragmentManager manager = new PersonalInformationFragmentManager();
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithRefresh(webArgs, manager, context.getString(R.string.wp_personal_information_title), MyChartWebViewFragment.ButtonStyle.CLOSE, true);

                Intent webIntent = ComponentActivity.makeIntent(context, webFragment);

                return webIntent;
            }

            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Mobile number verification, built like CONTACT_VERIFICATION with its own web target.
     */
    MOBILE_VERIFICATION {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.wp_external_data);
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2020Feature(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION) && WebAppUtil.isWebAppSupportedForUser(Session.isProxyUser());
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());

            if (uc != null) {
                MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "mobileverification", null);
                MyChartWebViewFragmentManager manager = new PersonalInformationFragmentManager();
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithRefresh(webArgs, manager, context.getString(R.string.wp_personal_information_title), MyChartWebViewFragment.ButtonStyle.CLOSE, true);

                Intent webIntent = ComponentActivity.makeIntent(context, webFragment);

                return webIntent;
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Logout placeholder whose name is always empty, because setName ignores its argument.
     */
    LOGOUT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Setup for automatic appointment arrival. It needs the 2017 geolocation feature and either of
     * two points.
     */
    APPOINTMENT_ARRIVAL_SETUP {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"GEOLOCATIONSELFARRIVAL", "APPTREVIEW"});
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentArrivalSetupActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            if (AppointmentLocationManager.getFeatureStatus(context) == AppointmentArrivalFeatureStatus.ENABLED) {
                // Self-arrival is already enabled, so no setup intent is returned.
                return null;
            }

            // Only reached while arrival is not yet ENABLED; a null user context yields null.
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            if (uc == null) {
                return null;
            } else {
                Intent activityIntent = AppointmentArrivalSetupActivity.createIntent(context, uc);
                return activityIntent;
            }
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Appointment arrival check-in driven by deep-link parameters, either through self-arrival or
     * through a full arrival intent.
     */
    APPOINTMENT_ARRIVAL_CHECKIN {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentArrivalCheckInActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            //We need to get some arguments out of the deep link url that's passed in so we can pass those to the AppointmentLocationManager
            Uri deepUri = (deepLinkUrl != null) ? Uri.parse(deepLinkUrl) : null;
            String csn = null;
            Date startTime = null;
            PatientAccess patientAccess = null;
            boolean isInitiatedWithBeacons = false;
            boolean isUserInitiated = false;
            Integer selfArrivalMechanismEnumValue = null;

            if (deepUri != null) {
                // Names are lowercased with the US locale before the switch, so StartTime and
                // starttime both match; values keep their case, and a name with a null value is
                // skipped.
                for (String queryParamName : deepUri.getQueryParameterNames()) {
                    String queryParamValue = deepUri.getQueryParameter(queryParamName);
                    if (queryParamValue == null) {
                        continue;
                    }

                    queryParamName = StringHelper.toLowerCaseUs(queryParamName);
                    switch (queryParamName) {
                        case "csn":
                            csn = queryParamValue;
                            break;
                        case "starttime":
                            // The start time is URI-decoded again and parsed as ISO 8601 through
                            // DateUtil.
                            startTime = DateUtil.parseDate(Uri.decode(queryParamValue), DateUtil.DateFormatType.ISO_8601);
                            break;
                        case "patientindex":
                            // Integer.parseInt throws NumberFormatException for a non-numeric
                            // index, as it does for selfarrivalmechanism below; neither call is
                            // caught here.
                            patientAccess = Session.getPatientAccess(Integer.parseInt(queryParamValue));
                            break;
                        case "isinitiatedwithbeacons":
                            isInitiatedWithBeacons = Boolean.parseBoolean(queryParamValue);
                            break;
                        case "isuserinitiated":
                            isUserInitiated = Boolean.parseBoolean(queryParamValue);
                            break;
                        case "selfarrivalmechanism":
                            selfArrivalMechanismEnumValue = Integer.parseInt(queryParamValue);
                            break;
                    }
                }
            }

            // If a self arrival mechanism is present, check into the appointment specified by the csn.
            if (Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL) && selfArrivalMechanismEnumValue != null) {
                // With the 2022 arrival feature and a mechanism value, only the CSN matters: a
                // blank CSN gives null, otherwise the self-arrival intent. Without that pair, CSN,
                // start time and patient are all required for the arrival intent below.
                if (StringHelper.isEmpty(csn)) {
                    return null;
                } else {
                    return AppointmentLocationManager.getSelfArrivalIntent(context, csn, true, AppointmentLocationManager.SelfArrivalMechanism.fromValue(selfArrivalMechanismEnumValue));
                }
            }

            //If no CSN or no start time or no patient, then don't proceed
            if (StringHelper.isEmpty(csn) || startTime == null || patientAccess == null) {
                return null;
            }

            return AppointmentLocationManager.createArrivalIntent(context, csn, startTime, patientAccess, isInitiatedWithBeacons, isUserInitiated);
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * TIFF attachment viewer in TiffLauncherActivity, with no security points.
     */
    TIFF_ATTACHMENT {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TiffLauncherActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Document download through the same launcher as OPEN_ATTACHMENT.
     */
    DOCUMENT_DOWNLOAD {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return DocumentLauncherActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {

        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The only difference from OPEN_ATTACHMENT: this SKIP_PREVIEW extra set to true.
            intent.putExtra("DocumentLauncherActivity.SKIP_PREVIEW", true);
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Deep-link-only scanned PDF launcher, supported with the 2022 test results feature.
     */
    BLOB_SCAN_PDF {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MO_TEST_RESULTS);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BlobScanLauncherActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
            //Intentionally blank because this is a deep-link only item
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Sends the user to the app's store listing after enabling auto-login through the ref
     * component and clearing the home page's review redirect.
     */
    MOBILE_APP_REVIEW {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc) {
            IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (componentAPI != null) {
                // These side effects happen whenever the intent is built, even if the intent is
                // never started.
                componentAPI.setAutoLoginEnabled(true);
            }

            IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (homePageAPI != null) {
                homePageAPI.clearAppReviewRedirect(context);
            }

            // Prefer the Play Store app when it is installed
            final String packageName = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Among activities that can view a market details link, only one from
            // com.android.vending (the Play Store app) is chosen; any other handler is skipped.
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    final ActivityInfo activityInfo = info.activityInfo;
                    final ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

                    // New-task, reset-if-needed and clear-top flags plus an explicit component pin
                    // the Play Store activity; without a match, the https store page is returned
                    // for a browser instead.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(componentName);
                    return intent;
                }
            }

            // Default to websites if no market is available
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            // Ignores its argument, so the name always stays empty.
            _name = "";
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Continuing care for an encounter. It opens only from a deep link carrying a nowencountercsn
     * value; otherwise no intent is produced.
     */
    CONTINUING_CARE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return WebAppUtil.isWebAppSupported();
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CONTINUINGCARE";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean enabled = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IContinuingCareComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
                PatientContext pc = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);
                boolean hasPermission = api != null && pc != null && api.getContinuingCareAccess(pc) == ComponentAccessResult.ACCESS_ALLOWED;
                enabled = hasPermission;
            }
            return enabled;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // Deny-flag rule like ONMYWAY: people without DENYCONTINUINGCARE pass.
            return !Session.personHasCategory("DENYCONTINUINGCARE", person);
        }


        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            String now_csn = null;
            if (deepLinkUrl != null) {
                now_csn = nowEncounterCsnOf(deepLinkUrl);
            }
            IContinuingCareComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            // Example: a link with nowencountercsn=42 resolves an encounter context for CSN 42 and
            // opens its continuing care fragment; a link without it, or with no registered API,
            // returns null.
            if (!StringUtils.isNullOrWhiteSpace(now_csn) && api != null) {
                EncounterContext ec = resolveEncounterContext(pc, now_csn);
                if (ec != null && context != null) {
                    Fragment f = api.getContinuingCareFragment(ec, context, null);

                    if (f != null) {
                        IMyChartNowComponentAPI nowApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                        if (nowApi != null) {
                            // The title is set later by the component's callback, which casts the
                            // fragment to MyChartWebViewFragment.
                            nowApi.submitPushToken(context, pc, "WB_CONTINUINGCARE", titleArgs -> {
                                if (!StringUtils.isNullOrWhiteSpace(titleArgs)) {
                                    ((MyChartWebViewFragment) f).setTitleText(titleArgs);
                                }
                            });
                        }
                        return ComponentActivity.makeIntent(context, f);

                    }
                }
            }
            return null;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return null;
        }

        private String _name;

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }

            // The default name comes from an app string resource.
            return context.getResources().getString(R.string.wp_now_activity_name_continuing_care);
        }
    },
    /**
     * Provider details web page, supported with the 2022 provider details feature.
     */
    PROVIDER_DETAILS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MO_PROVIDER_DETAILS);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"PROVIDERDETAILS"});
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            // Only id and isIdEncrypted (names compared case-insensitively) are forwarded.
            // Example: ?ID=5&isIdEncrypted=TRUE&x=1 becomes ID=5 and isIdEncrypted=1, while
            // isIdEncrypted=0 is dropped.
            ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> params = new ArrayList< >();
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            if (uc == null) {
                return null;
            } else {
                Uri uri = (deepLinkUrl != null) ? Uri.parse(deepLinkUrl) : null;
                if (uri != null) {
                    for (String queryParamName : uri.getQueryParameterNames()) {
                        String queryParamValue = uri.getQueryParameter(queryParamName);
                        if (queryParamValue == null) {
                            continue;
                        } else if (StringHelper.toLowerCaseUs(queryParamName).equals("id")) {
                            params.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(queryParamName, queryParamValue));
                        } else if (StringHelper.toLowerCaseUs(queryParamName).equals("isidencrypted")) {
                            if (Boolean.parseBoolean(StringHelper.toLowerCaseUs(queryParamValue)) || "1".equals(queryParamValue)) {
                                params.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(queryParamName, "1"));
                            }
                        }
                    }
                }

                MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "providerdetails", params);
                // No fragment manager is used for this page.
                MyChartWebViewFragmentManager manager = null;
                MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithDefaults(webArgs, manager, context.getString(R.string.wp_provider_details_title), MyChartWebViewFragment.ButtonStyle.NONE);
                Intent webIntent = ComponentActivity.makeIntent(context, webFragment);
                return webIntent;
            }
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    },
    /**
     * Opens a URL taken from a deep link's url parameter. It uses a web view when
     * WebUtil.isExternalUrl, given the server's cookie list, says the URL is not external, and
     * ExternalJumpPromptActivity otherwise.
     */
    OPEN_URL {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            if (StringHelper.isEmpty(deepLinkUrl)) {
                return null;
            }
            Uri uri = Uri.parse(deepLinkUrl);
            String mode = uri.getQueryParameter("mode");
            String url = uri.getQueryParameter("url");
            // url must start with 'http' (https also passes), and mode must be absent or equal to
            // the single accepted literal; for example, a url beginning with ftp or a mode of
            // other returns null.
            if (StringHelper.isEmpty(url) || !url.startsWith("http")) {
                return null;
            } else if (!StringHelper.isEmpty(mode) && !mode.equals("mychart")) {
                return null;
            }

            // The same server cookie list feeds both DirectUrlArgs and the external-URL check.
            DirectUrlArgs webArgs = new DirectUrlArgs(url, Session.getServer().getCookieList());
            if (!WebUtil.isExternalUrl(url, Session.getServer().getCookieList())) {
                return ComponentActivity.makeIntent(context, MyChartWebViewFragment.createWithDirectUrlDefaults(webArgs));
            } else {
                return ExternalJumpPromptActivity.Companion.makeIntent(context, url);
            }
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }
    },
    /**
     * Decline page for an appointment ticket, which forwards every deep-link query parameter to
     * the web target.
     */
    APPOINTMENT_TICKET_DECLINE {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return Session.hasAvailable2023Feature(AuthenticateResponse.Available2023Features.MO_APPOINTMENT_TICKET_DECLINE);
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return securityPointSet(new String[]{"TKTSCHED"});
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> params = new ArrayList<>();
            UserContext uc = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            if (uc == null) {
                return null;
            }
            if (StringUtils.isNullOrWhiteSpace(deepLinkUrl)) {
                return null;
            }
            Uri uri = Uri.parse(deepLinkUrl);

            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null) {
                for (String name : queryParameterNames) {
                    // getQueryParameterNames is a set, and getQueryParameter returns the first
                    // value, so a repeated name contributes only its first value.
                    params.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(name, uri.getQueryParameter(name)));
                }
            }

            MyChartWebArgs webArgs = new MyChartWebArgs(uc, pc, "decline-appointment", params);
            // Web args with no fragment manager, the decline title and a CLOSE button; the two
            // trailing true flags are passed as fixed options.
            MyChartWebViewFragment webFragment = MyChartWebViewFragment.createWithWebArgs(webArgs, null, context.getString(R.string.wp_appointment_ticket_decline_title), MyChartWebViewFragment.ButtonStyle.CLOSE, true, true);
            return ComponentActivity.makeIntent(context, webFragment);
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String getName(Context context) {
            return _name;
        }

    },
    /**
     * Builds a geo: map intent from the address and optional coordinates in the deep link; an
     * address is required.
     */
    DRIVING_DIRECTIONS {
        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext pc, String deepLinkUrl) {
            String address = null;
            String coordinatePrefix = null;
            String latitude = null;
            String longitude = null;

            if (deepLinkUrl == null)
                return null;

            Uri uri = Uri.parse(deepLinkUrl);
            if (uri == null)
                return null;

            for (String queryParamName : uri.getQueryParameterNames()) {
                String queryParamValue = uri.getQueryParameter(queryParamName);
                // Names match case-insensitively, and a later duplicate overwrites an earlier one.
                if ("address".equalsIgnoreCase(queryParamName)) {
                    address = queryParamValue;
                } else if ("latitude".equalsIgnoreCase(queryParamName)) {
                    latitude = queryParamValue;
                } else if ("longitude".equalsIgnoreCase(queryParamName)) {
                    longitude = queryParamValue;
                }
            }

            if (StringUtils.isNullOrWhiteSpace(address)) {
                return null;
            }

            if (!StringUtils.isNullOrWhiteSpace(latitude) && !StringUtils.isNullOrWhiteSpace(longitude)) {
                // Example: latitude 40.1, longitude -89.2 and address '1 Main St' give
                // geo:40.1,-89.2?q=1 Main St; if either coordinate is missing the result is
                // geo:?q=1 Main St. The address is appended without further encoding.
                coordinatePrefix = latitude + "," + longitude;
            } else {
                coordinatePrefix = "";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("geo:" + coordinatePrefix + "?q=" + address));
            // setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_DOCUMENT alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            return intent;
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void addToSpringboard(String s, List<SpringboardItem> list, Map<String, Integer> map, Set<BaseFeatureType> set) {
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name = "";

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public String getName(Context context) {
            return _name;
        }
    };


    // static field of all the enum values as an EnumSet
    private static final EnumSet<BaseFeatureType> ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);

    // Icon Map
    private static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);


    /**
     * All subclasses must implement this to provide the icon used when no icon was loaded from the web server.
     *
     * @param context current context with which to load drawable resources.
     * @return the default icon to display for the current feature.
     */
    @Nullable
    public abstract Drawable getDefaultIcon(Context context);


    /**
     * Returns the {@link Bitmap} of this springboard icon. Bitmaps are
     * held in a static map.
     * @return The icon associated with this feature, or null if not specified
     */
    @Nullable
    public Bitmap getBitmap() {
        // Reads the shared static map; null means no web icon was stored, or null was stored.
        return WEB_ICON_MAP.get(this);
    }

    /**
     * Sets the {@link Bitmap} of this feature icon in a static map. This map
     * is used by {@link #getBitmap} and {@link #getIcon(Context)}.
     * @param img The icon associated with this feature
     */
    public void putWebIcon(@Nullable Bitmap img) {
        // The map is static, so an icon stored here is seen by every caller until resetAllFeatures
        // clears it.
        WEB_ICON_MAP.put(this, img);
    }

    /**
     * @return the icon to display for the current feature: the saved icon if there is one, otherwise the
     * default icon.
     */
    @Nullable
    public Drawable getIcon(Context context) {
        Drawable iconDrawable = null;
        Bitmap webIcon = getBitmap();

        // Get the user-customized icon defined on the web server, if there is one
        if (webIcon != null) {
            // A stored web bitmap always takes precedence over the default drawable.
            iconDrawable = new BitmapDrawable(context.getResources(), webIcon);
        }

        // Use default icon if there is no user-customized icon
        if (iconDrawable == null) {
            iconDrawable = getDefaultIcon(context);
        }

        return iconDrawable;
    }

    /**
     * Returns the custom name from setName when the constant keeps one, otherwise a default that
     * differs per constant and can be empty or null.
     */
    public abstract String getName(Context context);

    /**
     * Sets a custom springboard icon name. Values set here will be returned by {@link #getName(Context)}.
     * Passing null clears the custom name.
     */
    public abstract void setName(String name);

    /**
     * Returns the set of security points associated with this feature
     * @return set of security point strings
     */
    public abstract Set<String> getSecurityPointStrings();

    /**
     * All subclasses return an array of alert types associated with the feature. This array should contain all the alert types
     * which will contribute to the total number of alerts for the feature. Since there can be more than one alert for each
     * type, the number returned will be the sum total of alerts with a matching type.
     *
     * @return list of alert types
     */
    @Nullable public abstract AlertType[] getAlertTypes();

    /**
     * Server-side availability only; the base isFeatureEnabled combines it with security unless a
     * constant overrides that method.
     */
    public abstract boolean isServerSupported();

    /**
     * All subclasses must implement addToSpringboard to add their items to the springboard.
     *
     * @param featureString A string passed on to the feature.
     * @param featureItems A list into which SpringboardItems representing the features should be added.
     * @param alertCounts A map of alertTypeString->alertCount that can be queried for counts of each type.
     * @param featuresSubsumed A set into which all feature types which will be represented by this feature
     *                         should be added.
     */
    public abstract void addToSpringboard(String featureString, List<SpringboardItem> featureItems, Map<String, Integer> alertCounts, Set<BaseFeatureType> featuresSubsumed);


    /**
     * Subclasses should implement customizeFeatureString if the subclass feature can be customized on the WP.
     * @return The string used to customize the feature on WP, null or empty if the feature is incompatible with customization
     */
    public String customizeFeatureString() { return null; }

    /**
     * @return True if the feature is supported by the customer and has proper security, false otherwise.
     */
    public boolean isFeatureEnabled() {
        // Passes the session's current person, so any override of the one-argument form also
        // applies here.
        return isFeatureEnabled(Session.getCurrentPerson());
    }

    /**
     * @return True if the feature is supported by the customer and has proper security for the user specified, false otherwise.
     */
    public boolean isFeatureEnabled(IWPPerson user) {
        // Default rule: supported on the server and passing isSecurityEnabled. Many constants
        // replace it with a component access check that skips both.
        return isServerSupported() && isSecurityEnabled(user);
    }


    /**
     * Returns whether the current user has security for this feature
     * @return whether the current user has security for this feature
     */
    public boolean isSecurityEnabled() {
        return isSecurityEnabled(Session.getCurrentPerson());
    }

    /**
     * Default false: such features open through getActivityClass and modifyIntent rather than
     * through getComponentIntent.
     */
    public boolean isComponentFeature() {
        return false;
    }

    /**
     * Data-dependent variant; only TEST_RESULTS_DETAIL overrides it, and every other constant
     * answers as isComponentFeature() does.
     */
    public boolean isComponentFeature(String data) {
        return isComponentFeature();
    }

    /**
     * Default null; component constants override one of the two forms.
     */
    public Intent getComponentIntent(Context context, PatientContext currentPracticeSession) {
        return null;
    }

    /**
     * Constants that override this form read the third argument as a deep link URL or, for
     * TEST_RESULTS_DETAIL, a result id; the default ignores it and calls the two-argument form.
     */
    public Intent getComponentIntent(Context context, PatientContext currentPracticeSession, String patientId) {
        return getComponentIntent(context, currentPracticeSession);
    }

    /**
     * Default does nothing. Overrides read the queryparameters and fragmentArguments extras of an
     * intent already built for the feature and rewrite them.
     */
    public void modifyIntent(Intent intent, Context context) {

    }

    /**
     * Activity to start for the feature; it may be null, as for UNSUPPORTED.
     */
    public abstract Class<? extends AppCompatActivity> getActivityClass();

    /**
     * Compared by isFeatureFiltered against an ignore list; null means the feature cannot be
     * filtered that way.
     */
    public String getActivityDescriptor() {
        return null;
    }
    /**
     * Returns whether this feature can be displayed based on the security that the user has.
     * @param person The user to check the feature against
     * @return Whether the feature should be enabled (i.e. displayed to the user)
     */
    public boolean isSecurityEnabled(IWPPerson person) {
        // Any one matching point is enough, and an empty set also passes. Example: with points {A,
        // B}, a person holding only B passes and a person holding neither fails.
        Set<String> securityPoints = getSecurityPointStrings();
        for (String securityPoint : securityPoints) {
            if (Session.personHasCategory(securityPoint, person)) {
                return true;
            }
        }
        return securityPoints.isEmpty();
    }

  /**
   * Sums this feature's alert counts from the map, skipping a null array, null entries, NONE,
   * absent keys and null counts. Example: types {NEW_LABS, NEW_INPATIENT_LAB} with counts
   * {NEW_LABS:2, NEW_INPATIENT_LAB:3} give 5, and a null type array gives 0.
   */
  public int makeBadgeNum(Map<String, Integer> alertCounts) {
        int total = 0;
        if (this.getAlertTypes() != null) {
            for (AlertType alertType : this.getAlertTypes()) {
                if (alertType != null) {
                    if (!alertType.equals(AlertType.NONE)) {
                        if (alertCounts.containsKey(alertType.getTypeString())) {
                            Integer numUnreadAlertsForType = alertCounts.get(alertType.getTypeString());
                            total += (numUnreadAlertsForType == null) ? 0 : numUnreadAlertsForType;
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Returns the features of the given set that are supported by the server.
     * @return the server-supported features
     */
    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> in) {
        // Builds a new set and leaves the input untouched; only server support is checked, not
        // security.
        Set<BaseFeatureType> out = new HashSet<>(in.size());
        for (BaseFeatureType type : in) {
            if (type.isServerSupported()) {
                out.add(type);
            }
        }
        return out;
    }

    /**
     * Filter the feature set for available features on the backend as well as whether or not a specific user is actually allowed access
     * to these features
     */
    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient user, Set<BaseFeatureType> in) {
        // Calls the one-argument isFeatureEnabled with the given patient, so each constant's
        // override of that form applies.
        Set<BaseFeatureType> out = new HashSet<>(in.size());
        for (BaseFeatureType type : in) {
            if (type.isFeatureEnabled(user)) {
                out.add(type);
            }
        }
        return out;
    }

    /**
     * Returns the feature types in springboard order.
     */
    public static List<BaseFeatureType> getAllTypesInOrder() {
        // Fixed springboard order of 24 feature types. Arrays.asList returns a fixed-size list, so
        // add and remove throw UnsupportedOperationException.
        return Arrays.asList(
                TEST_RESULTS_LIST,
                MESSAGES_LIST,
                APPOINTMENTS_LIST,
                COVID_STATUS,
                SCHEDULE_APPOINTMENT,
                WEB_SCHEDULE_APPOINTMENT,
                MEDICATIONS_LIST,
                TODO,
                ONMYWAY,
                MY_DOCUMENTS,
                HEALTH_REMINDERS_LIST,
                HEALTH_SUMMARY,
                BILLING_ACCOUNTS_LIST,
                PREMIUM_BILLING,
                PATIENT_ESTIMATES,
                LETTERS,
                QUESTIONNAIRES,
                TRACK_MY_HEALTH,
                SHARE_EVERYWHERE,
                INSURANCE_LEGACY,
                QUICKSCHEDULE,
                EVISIT,
                SYMPTOMCHECKER,
                EDUCATION

        );
    }

    /**
     * Creates a map from the customization string of each customizable feature to that feature.
     *
     * NOTE: not all features are customizable from the WP; features with no customization string are left out.
     */
    public static Map<String, BaseFeatureType> getAllCustomFeatureMap() {
        Map<String, BaseFeatureType> allFeatureTypes = new HashMap<>();
        for (BaseFeatureType type : BaseFeatureType.values()) {
            String customizableString = type.customizeFeatureString();
            if (!StringHelper.isEmpty(customizableString)) {
                allFeatureTypes.put(customizableString, type);
            }
        }
        return allFeatureTypes;
    }

    /**
     * Parses and returns the CSN associated to the "nowencountercsn" query parameter on the web feature
     * @return the CSN associated with the webfeature, null if the CSN does not exist
     */
    private static String nowEncounterCsnOf(String webFormat) {
        String parsedcsn = null;
        // Lowercasing only locates the key, so the value keeps its case, and any occurrence
        // counts, even at the end of a longer name. Example: 'x?NowEncounterCSN=Ab12&y=1' gives
        // 'Ab12'; 'x?nowencountercsn=' gives null because split drops the empty trailing part and
        // index 1 is out of bounds; a link without the key gives null.
        int startIndex = webFormat.toLowerCase().indexOf("nowencountercsn=");
        if (startIndex >= 0) {
            String nowEncounterCSNOnward = webFormat.substring(startIndex);
            // parse out the following query parameters just to make sure we only get the CSN value itself!
            parsedcsn = nowEncounterCSNOnward.split("&")[0];
            try {
                parsedcsn = parsedcsn.split("=")[1];
            }
            catch (ArrayIndexOutOfBoundsException ae) {
                parsedcsn = null;
            }
        }
        return parsedcsn;
    }

    /* Builds an encounter context for the given CSN from the organization, user and patient
    * of the given patient context.
    * */
    @NonNull
    private static EncounterContext resolveEncounterContext(PatientContext currentPracticeSession, String csn) {
        // Takes the organization, user and patient from the given context and adds the CSN to
        // build a bedside encounter context.
        return ContextProvider.getInstance()
                .createBedsideContext(currentPracticeSession.getOrganization(),
                        currentPracticeSession.getUser(),
                        currentPracticeSession.getPatient(), csn);
    }

    /**
     * @return a copy of the set of all features.
     */
    public static Set<BaseFeatureType> getFeatureSet() {

        // Returns a copy, so callers can change the returned set without touching ALL_FEATURES.
        return EnumSet.copyOf(ALL_FEATURES);
    }

    /**
     * Returns a set of the security point strings passed in.
     * @param securityPoints security points to convert to a set of security points
     * @return set of security point strings
     */
    @NonNull
    private static Set<String> securityPointSet(String ...securityPoints) {
        // Receives the arrays built by the constants; new String[0] gives an empty set, which the
        // base security check treats as passing.
        Set<String> points = new HashSet<>();
        Collections.addAll(points, securityPoints);

        return points;
    }

    /**
     * @return true if this feature's activity descriptor is in the given list, false otherwise
     */
    static boolean isFeatureFiltered(BaseFeatureType featureType, List<String> appsToIgnore) {
        boolean shouldSkip = false;

        // A null list or a null descriptor means the feature is not filtered. Example:
        // ['WB_MESSAGES'] filters MESSAGES_LIST but not ASK_QUESTION, whose descriptor is null.
        if(appsToIgnore != null && featureType.getActivityDescriptor() != null && appsToIgnore.contains(featureType.getActivityDescriptor())) {
            shouldSkip = true;
        };

        return shouldSkip;
    }

    /**
     * Transfers serializable information about how to manage the web component from the current Bundle object
     * to the new Bundle object that is about to be launched
     * @param currentArgs the Bundle that contains information about how the Activity we are currently on is being managed
     * @param newArgs the Bundle that is about to be launched
     * @return the new bundle that will be launched
     */
    @NonNull
    public static Bundle mergeExistingWebManagerArgsIntoNewBundle(Bundle currentArgs, Bundle newArgs) {
        // Copies only the manager class and the manager arguments, overwriting those keys in
        // newArgs; other keys from currentArgs are not carried over. The same newArgs object is
        // returned.
        newArgs.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", currentArgs.getSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS"));
        newArgs.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", currentArgs.getBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS"));

        return newArgs;
    }

    /**
     * Clears the contents of {@link #WEB_ICON_MAP} and resets all feature names to null.
     */
    public static void resetAllFeatures() {
        // Each constant's setName handles null its own way: most store it and fall back to a
        // default name, some store an empty string instead, and some ignore the call.
        WEB_ICON_MAP.clear();
        for (BaseFeatureType feature : EnumSet.allOf(BaseFeatureType.class)) {
            feature.setName(null);
        }
    }

    /**
     * Determines whether or not the page needs the user info displayed in the title bar
     *
     * @param url Url of the web page to be navigated to
     * @return true if ?showUserInfoInTitleBar=1, false otherwise
     */
    private static boolean isShowUserInfoInTitleBar(String url) {
        if (url == null) {
            return false;
        }

        // Example: ?showUserInfoInTitleBar=1 gives true, while =true or =0 gives false; a missing
        // or empty value also gives false.
        String showUserInfoInTitleBar = Uri.parse(url).getQueryParameter("showUserInfoInTitleBar");

        if (StringHelper.isEmpty(showUserInfoInTitleBar)) {
            return false;
        }

        // Return whether or not the received value corresponds to 1, which signifies true.
        return "1".equals(showUserInfoInTitleBar);
    }
}
