package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.education.EducationComponentAPI;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI;
import com.brivitra.patientengagement.medications.MedicationsComponentAPI;
import com.brivitra.patientengagement.messaging.MessagingComponentAPI;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mydocuments.MyDocumentsComponentAPI;
import com.brivitra.patientengagement.preventivecare.PreventiveCareComponentAPI;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;
import com.brivitra.patientengagement.questionnaires.QuestionnairesComponentAPI;
import com.brivitra.patientengagement.requests.RequestsComponentAPI;
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;
import com.brivitra.patientengagement.todo.component.ToDoComponentAPI;
import com.brivitra.patientengagement.upcomingorders.UpcomingOrdersComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.community.CommunityUpdateItem;
import epic.mychart.android.library.community.CommunityUpdateManager;
import epic.mychart.android.library.community.CommunityUpdateResponse;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.deeplink.DeepLinkComponentAPI;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.DeepLinkHomeActivity;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.springboard.SpringboardBroadcastReceiver;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.IdleTimerHelper;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.AppVersion;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.BlankChecks;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.List;
import java.util.Locale;

public class MyChartManager {
    public static final String EPIC_MYCHART_APPID = "ExampleApp-Android";
    private static String appId = ""; // Used to identify the application. Set based on the application's package name (@see init method)
    private static String serverUrl = ""; // The default server location.
    public static final String EPIC_PRIVACY_POLICY_URL = "https://vendor.example/about/privacypolicies#mobile-policy-patient";
    private static String redirectUrl = ""; // Overrides the server URL for web services when set.
    protected static MyChartManager sMyChartManager; // Our MyChartManger or an extended version will be saved here.

    public static String sPrefKeyCustomServerSwitch;
    public static String sPrefKeyCustomServerUrl;
    public static String sPrefKeyPhoneBook;
    public static String sPrefKeyGFitLogs;
    private boolean customServerEnabled;
    private boolean screenshotEnabled;
    private boolean screenshotInitialized;
    private Locale languageLocale;
    private Locale formatterLocale;
    public static Context applicationContext;

    /**
     * NaN serves as the not-yet-computed marker for getAppVersionAsDouble.
     */
    private static Double appVersion = Double.NaN;
    private static String applicationKey = "";
    private static String loginIdLabel = "";
    private static String loginPasswordLabel = "";
    private static WebServer organization;
    private static boolean selfSubmitted = false;

    /**
     * This is used to first create and initialize the Manager or it's extended class with the
     * specified application.
     *
     * @param application The application that is being used by this library.
     */
    public static void initialize(Application application) throws Exception {
        // Only the first call creates the manager. Later calls throw instead of replacing it.
        if (sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }

        // The static field is assigned before init runs, so code reached from init can already
        // call getMyChartManager(). A second initialize() throws, even if the first init failed
        // partway.
        sMyChartManager = new MyChartManager();
        sMyChartManager.init(application);
    }

    public void init(Application application) {
        applicationContext = application.getApplicationContext();
        try {
            MyChartRefComponentAPI myChartRefComponentAPI = new MyChartRefComponentAPI();
            // One MyChartRefComponentAPI instance serves many keys. Any exception thrown here
            // skips the remaining registrations, but init still continues below.
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartRef, myChartRefComponentAPI);
            //Load Share Everywhere component
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ShareEverywhere, new ShareEverywhereComponentAPI());
            //Load Test Results component
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
            //Load To Do component
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ToDo, new ToDoComponentAPI());
            //Load MyChart Now component
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
            //Load Home Page component
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HomePage, new HomePageComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ContinuingCare, new ContinuingCareComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Medications, new MedicationsComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MedicationsBridging, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.QuestionnairesBridging, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Appointment, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.TrackMyHealth, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.TestResultDetail, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Education, new EducationComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HappeningSoon, new HappeningSoonComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HappyTogether, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HealthSummaryBridging, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.PreventiveCare, new PreventiveCareComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyDocuments, new MyDocumentsComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Questionnaires, new QuestionnairesComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Requests, new RequestsComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Application, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.DeepLinkManager, new DeepLinkComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HappyTogetherOrgPopup, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.UpcomingOrders, new UpcomingOrdersComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Messages, new com.brivitra.patientengagement.messaging.MessagingComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.InfectionControl, new InfectionControlComponentAPI());
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.NativeMessages, myChartRefComponentAPI);
            ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Billing, myChartRefComponentAPI);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Disable HTTP keep-alive connections
        System.setProperty("http.keepAlive", "false");
        // True only when this object is a WPAPIApplication. An instance created by initialize() is
        // a plain MyChartManager, so it stays false there. Logout button, toolbar and privacy
        // policy URL all depend on this flag.
        selfSubmitted = this instanceof WPAPIApplication;
        setApplicationVariables(application);
        PreferencesStore.initialize(application);
        IdleTimer.initialize(application);
        // Initialize the Locale
        LocaleUtil.initialize(application.getResources());
        LocaleUtil.updateLocale(application, true);

        // These keys must be loaded before any activity is created. The lifecycle callbacks read
        // sPrefKeyCustomServerSwitch, and setCustomServerEnabled writes under it.
        sPrefKeyCustomServerSwitch = application.getString(R.string.wp_key_preferences_custom_server_switch);
        sPrefKeyCustomServerUrl = application.getString(R.string.wp_key_preferences_custom_server);
        sPrefKeyPhoneBook = application.getString(R.string.wp_key_preferences_custom_phone_book);
        sPrefKeyGFitLogs = application.getString(R.string.wp_key_preferences_google_fit_debug_switch);

        // Calls the overridable hook while init runs, so a subclass's listener is used. The base
        // class returns null here, which clears the arrival handler.
        AppointmentLocationManager.setArrivalHandler(createArrivalListener());

        // Register the SpringboardBroadcastReceiver for refresh broadcasts
        IntentFilter filter = new IntentFilter();
        // These actions go through LocalBroadcastManager, so only broadcasts from inside this
        // process reach SpringboardBroadcastReceiver.
        filter.addAction("WPCampaigns.PatientCampaignsRefresh");
        filter.addAction("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE");
        filter.addAction("epic.mychart.android.library.utilities.CARE_TEAM_WIDGET_NEED_RELOADED");
        LocalBroadcastManager.getInstance(application).registerReceiver(
                springboardReceiver, filter);

        // Register the community receiver to refresh the connection list.
        IntentFilter filter1 = new IntentFilter();
        // Handled by communityReceiver, which expects the update bundle extra in every such
        // broadcast.
        filter1.addAction("epic.mychart.android.library.utilities.COMMUNITY_DATA_UPDATING");
        LocalBroadcastManager.getInstance(application).registerReceiver(
                communityReceiver, filter1);

        // Initialize manager with user agent parameters
        UserAgentProvider.getInstance().setProduct(getAppId());

        // Guards against a second registration when init is called again on the same instance. The
        // flag is per instance, so another manager would register its own callbacks.
        if (!lifecycleCallbacksRegistered) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Each call subscribes a new listener. Both onStart and onResume call it, so one
                // activity can subscribe more than once. The listener logs out through the
                // activity it captured.
                private void registerIdleTimeout(final Activity activity) {

                    // Build idle timer listener
                    IWPOnIdleTimeoutListener idleTimeoutListener = new IWPOnIdleTimeoutListener() {
                        @Override
                        public void onIdleTimeout() {
                            // Log out on idle timeout
                            ActivityUtil.logout(activity, true, false);
                        }

                        @Override
                        public void onIdleTimeoutComplete() {
                            // No action needed
                        }
                    };

                    // Subscribe the new listener
                    IdleTimer.subscribe(idleTimeoutListener);

                    // If IdleTimer isn't running, queue this listener to be subscribed when it starts
                    if (!IdleTimer.isRunning()) {
                        IdleTimerHelper.enqueue(idleTimeoutListener);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // The saved screenshot setting is read only once per manager, at the first
                    // activity created. Later activities apply the in-memory flag in
                    // onActivityResumed.
                    if (!screenshotInitialized) {
                        boolean enabled = PreferencesStore.getBoolean(getScreenshotPreferenceKey(activity), false);
                        setScreenshotEnabledInternal(activity, enabled);
                        screenshotInitialized = true;
                    }
                    // Read again for every new activity. setCustomServerEnabled returns early when
                    // the value is unchanged, so a broadcast goes out only when the value changes.
                    boolean enable = PreferencesStore.getBoolean(sPrefKeyCustomServerSwitch, false);
                    setCustomServerEnabled(activity.getBaseContext(), enable);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    registerIdleTimeout(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ActivityUtil.setScreenshotEnabled(activity, isScreenshotEnabledInternal());

                    // Subscribe to IdleTimer events whenever this activity enters the foreground
                    registerIdleTimeout(activity);

                    // Register arrival receiver to handle arrivals
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.registerReceiver(arrivedReceiver, arrivedFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        activity.registerReceiver(arrivedReceiver, arrivedFilter);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Pause idle timeout since this activity is about to relinquish control to another activity
                    IdleTimer.pause();

                    // Stop listening for arrivals while activity is not in the foreground
                    try {
                        activity.unregisterReceiver(arrivedReceiver);
                    } catch (IllegalArgumentException illegalArgException) {
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    // No action needed
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // No action needed
                }
            });

            lifecycleCallbacksRegistered = true;
        }
    }

    public Locale getMyChartLanguageLocaleInternal() {
        return LocaleUtil.getLanguageLocale();
    }

    public Locale getLanguageLocaleOverrideInternal() {
        return this.languageLocale;
    }

    public Locale getMyChartFormatterLocaleInternal() {
        return LocaleUtil.getFormatterLocale();
    }

    public Locale getFormatterLocaleOverrideInternal() {
        return this.formatterLocale;
    }

    /**
     * The field is assigned before refreshLocale runs, so the refresh happens after the override
     * holds its new value.
     */
    public void setLanguageLocaleOverrideInternal(Context context, Locale locale) {
        this.languageLocale = locale;
        LocaleUtil.refreshLocale(context);
    }

    /**
     * The field is assigned before refreshLocale runs, so the refresh happens after the override
     * holds its new value.
     */
    public void setFormatterLocaleOverrideInternal(Context context, Locale locale) {
        this.formatterLocale = locale;
        LocaleUtil.refreshLocale(context);
    }

    public boolean isCustomServerEnabled() {
        return customServerEnabled;
    }

    public void setCustomServerEnabled(Context context, boolean enabled) {
        // Without this check, recreating activities would rewrite the preference and broadcast
        // again on every onActivityCreated.
        if (enabled == customServerEnabled) {
            return;
        }
        customServerEnabled = enabled;
        PreferencesStore.putBoolean(sPrefKeyCustomServerSwitch, enabled);

        // A phonebook-type custom URL gets only the phonebook broadcast. Every other type gets the
        // status broadcast carrying the enabled flag.
        WebServer.CustomServerType customServerType = WebServer.determineServerType(PreferencesStore.getDefaultString(sPrefKeyCustomServerUrl));
        if (customServerType == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            broadcastInternalPhonebookChanged(context);
        } else {
            // Notify other components that depend on the custom server setting
            broadcastCustomServerStatusChanged(context, enabled);
        }
    }

    public void broadcastCustomServerStatusChanged(Context context, boolean enabled) {
        // A null context skips only the broadcast. The caller has already changed and saved the
        // state by then.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("MyChart.Preferences.CustomServerStatusChanged");
        intent.putExtra("MyChart.Preferences.CustomServerStatus", enabled);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastInternalPhonebookChanged(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("MyChart.Preferences.InternalPhonebookChanged");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Throws a checked Exception until initialize() has run.
     */
    public static MyChartManager getMyChartManager() throws Exception {
        if (null == sMyChartManager) {
            throw new Exception("You must initialize the MyChart Library.");
        }

        return sMyChartManager;
    }

    private AppointmentLocationManager.ArrivalHandler createArrivalListener() {
        // Returns null when there is no listener, so AppointmentLocationManager gets no handler at
        // all.
        if (getAppointmentArrivalListener() == null) {
            return null;
        }

        // Create listener that will pass call down to the wrapper
        return new AppointmentLocationManager.ArrivalHandler() {
            @Override
            public void handleArrival(Context context, MonitoredForArrivalAppointment appt) {
                // A null appointment is ignored rather than passed on to the listener.
                if (appt != null) {
                    getAppointmentArrivalListener().didArriveForMonitoredAppointment(context, appt);
                }
            }
        };
    }

    /**
     * Static and shared by every activity that registers it. It does nothing unless the user is
     * logged in, the intent has an action and the "appt" extra is non-empty.
     */
    private static final BroadcastReceiver arrivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!ActivityUtil.isLoggedIn()) {
                return;
            }
            String action = intent.getAction();
            if (StringHelper.isNullOrEmpty(action)) {
                return;
            }

            String apptJSON = intent.getStringExtra("appt");
            if (StringHelper.isNullOrEmpty(apptJSON)) {
                return;
            }

            MonitoredForArrivalAppointment apptWrapper = new MonitoredForArrivalAppointment(apptJSON);

            // Determine how self-arrival is checked
            WPAPIAppointmentSelfArrivalMechanism selfArrivalMechanism = apptWrapper.getSelfArrivalMechanism();
            boolean checkWithBluetoothBeacon = selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
            boolean checkWithUserInitiated = selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED;
            // Location is always checked, together with beacon or user-initiated checks when the
            // appointment asks for them.
            boolean checkWithLocation = true;

            Intent arrivedIntent = AppointmentLocationManager.createArrivalIntentWithFlags(context, apptWrapper.getCsn(),
                    apptWrapper.getDisplayTime(), apptWrapper.getPatient(), checkWithBluetoothBeacon,
                    checkWithUserInitiated, checkWithLocation, apptWrapper);
            // When no arrival intent can be built, the arrival is dropped without starting
            // anything.
            if (arrivedIntent != null) {
                context.startActivity(arrivedIntent);
            }
        }
    };

    private static final IntentFilter arrivedFilter = new IntentFilter("epic.mychart.android.library.location.ARRIVED");

    /**
     * Hook for subclasses; the base class has no listener. It is called at init and again on every
     * arrival, so the value is not cached.
     */
    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        return null;
    }


    /**
     * Returns the redirect URL if one is set, or the server URL otherwise.
     *
     * @return A url as a string.
     */
    public static String getUrlForWebServices() {
        // A non-empty redirect URL takes precedence over the server URL until setServerUrl clears
        // it.
        if (!StringHelper.isNullOrEmpty(redirectUrl)) {
            return redirectUrl; // If the redirectUrl exists, we should send requests to that server.
        }

        return serverUrl;
    }

    /**
     * Sets the application id (based on the package name) and the application key.
     */
    public static void setApplicationVariables(Context context) {
        String packageName = context.getPackageName();
        // The one package name listed here maps to the fixed app id. Any other gets "-Android"
        // appended, so "org.sample.health" becomes "org.sample.health-Android".
        if (packageName.equals("epic.mychart.android")) {
            appId = EPIC_MYCHART_APPID;
        } else {
            appId = packageName + "-Android";
        }

        String appKeyFromResources = context.getResources().getString(R.string.Branding_MenuApplicationKey);
        // A blank resource leaves the previous key in place. A non-blank one is stored
        // upper-cased.
        if (!StringUtils.isNullOrWhiteSpace(appKeyFromResources)) {
            applicationKey = appKeyFromResources.toUpperCase();
        }
    }

    /**
     * Used to get the MyChart Appid
     */
    public static String getAppId() {
        // May return the default id even when appId was derived from another package. isVanillaApp
        // reads the appId field directly, not this method.
        if (BlankChecks.shouldUseDefaultAppId()) {
            return EPIC_MYCHART_APPID;
        } else {
            return appId;
        }
    }

    /**
     * Get the name of the application
     */
    public static String getApplicationName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Get the Launch intent that is set in a manifest
     */
    public static Intent getLaunchIntent(Context context) {
        return (context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Compares dot-separated numeric pieces, treating null as "". "1.10" vs "1.9" gives 1. When
     * all shared pieces are equal, more pieces ranks higher: "1.2.0" vs "1.2" gives 1 and "1.2" vs
     * "1.2.0" gives -1. A piece that is still not an integer after normalizeNumber makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int compareByPieces(String thisOne, String otherOne) {
        if (thisOne == null) {
            thisOne = "";
        }

        if (otherOne == null) {
            otherOne = "";
        }

        String[] thisOnePieces = thisOne.split("\\.");
        String[] otherOnePieces = otherOne.split("\\.");

        for (int i = 0; i < thisOnePieces.length; i++) {
            if (otherOnePieces.length < (i + 1)) {
                return 1;
            }

            thisOnePieces[i] = StringHelper.normalizeNumber(thisOnePieces[i]);
            otherOnePieces[i] = StringHelper.normalizeNumber(otherOnePieces[i]);
            int thisOnePiece = Integer.parseInt(thisOnePieces[i]);
            int otherOnePiece = Integer.parseInt(otherOnePieces[i]);

            if (thisOnePiece < otherOnePiece) {
                return -1;
            } else if (thisOnePiece > otherOnePiece) {
                return 1;
            }
        }

        if (thisOnePieces.length < otherOnePieces.length) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns the version of the App as a double.
     * @return The version of the app as a double.
     */
    public static double getAppVersionAsDouble() {
        // NaN marks a value that is not yet computed. A failed parse stores NaN again, so the next
        // call retries instead of caching the failure.
        if (Double.isNaN(appVersion)) {
            // A version name of "0" returns NaN without touching the cache.
            if (AppVersion.getVersionName().equals("0")) {
                return Double.NaN;
            }

            String[] pieces = AppVersion.getVersionName().split("\\.");
            // Only a name made of dots alone splits to no pieces. An empty name gives one empty
            // piece and then fails the parse.
            if (pieces.length == 0) {
                return Double.NaN;
            }
            StringBuilder doubleValue = new StringBuilder(pieces[0]);
            // custom double building: joins the first three sections together, padding the third, so 1.2.5 becomes 1.20000000005
            if (pieces.length > 1) {
                doubleValue.append(".").append(pieces[1]);
            }

            if (pieces.length > 2) {
                doubleValue.append(leftPadZeros(pieces[2], 10));
            }

            try {
                appVersion = Double.parseDouble(doubleValue.toString());
            } catch (NumberFormatException ignored) {
                appVersion = Double.NaN;
            }
        }

        return appVersion;
    }

    /**
     * Pads on the left to desiredLength, so "5" with 10 becomes "0000000005". Values already at
     * least that long are returned unchanged.
     */
    private static String leftPadZeros(String value, int desiredLength) {
        // Left-pad with leading zeroes as necessary
        StringBuilder sb = new StringBuilder();

        int length = value.length();
        if (length < desiredLength) {
            // Pad zeroes so that this part of our string is at least desiredLength long
            int pad = desiredLength - length;
            for (int i = 0; i < pad; i++) {
                sb.append("0");
            }
        }
        sb.append(value);
        return sb.toString();
    }

    /**
     * Checks that the passed in version is less than or equal to this version.
     *
     * @param toCompare version to compare against
     * @return true the passed in version is less than or equal to this version
     */
    public static boolean isValidVersion(String toCompare) {
        // -1.0 stands for "not a double". A string that fails to parse, or parses negative, is
        // compared piece by piece against the version name.
        double doubleToCompare = -1.0;
        try {
            doubleToCompare = Double.parseDouble(toCompare);
        } catch (NumberFormatException e) {

        }

        boolean isValid = true;
        if (doubleToCompare < 0.0) {
            isValid = compareByPieces(AppVersion.getVersionName(), toCompare) >= 0; // Server number is less than or equal to app number
        } else {
            // If the app version is NaN, this comparison is false, so the version counts as not
            // valid.
            isValid = getAppVersionAsDouble() >= doubleToCompare;
        }
        return isValid;
    }

    /**
     * Determines if the current MyChart Application is a Vanilla instance of MyChart. This means the
     * app has yet to be branded.
     *
     * @return True if the current application has not been branded yet.
     */
    public static boolean isVanillaApp() {
        return EPIC_MYCHART_APPID.equals(appId);
    }

    /**
     * Determines if the current MyChart Application has been branded and not the vanilla version.
     *
     * @return True if the current application has been branded.
     */
    public static boolean isBrandedApp() {
        return !isVanillaApp();
    }

    /**
     * Determines if the current MyChart Application is self submitted (not submitted by the vendor on
     * behalf of the customer whom the app is branded for).
     *
     * @return True if submitted by the customer (whom the app is branded for).
     */
    public static boolean isSelfSubmittedApp() {
        return selfSubmitted;
    }

    /**
     * Determines if the current MyChart Application is submitted by the vendor (on behalf of the
     * customer whom the app is branded for).
     *
     * @return True if submitted by the vendor (on behalf of the customer whom the app is branded for).
     */
    @Keep
    public static boolean isEpicSubmittedApp() {
        // True only for a branded app that was not self-submitted.
        return !isSelfSubmittedApp() && !isVanillaApp();
    }

    /**
     * Tells you if the Logout button should be enabled; self-submitted apps decide through branding resources.
     * @return True to put the Logout button back on
     */
    public static boolean shouldEnableLogoutButton() {
        // Non-self-submitted apps always show the button. Self-submitted apps read the branding
        // resource through applicationContext, which exists only after init.
        if (!isSelfSubmittedApp()) {
            return true;
        }
        return applicationContext.getResources().getBoolean(R.bool.Branding_Enable_Logout_Button);
    }

    public static boolean shouldHideToolBar() {
        // Only self-submitted apps can hide the toolbar. They hide it when the branding resource
        // turns the logo off.
        if (!isSelfSubmittedApp()) {
            return false;
        }
        return !applicationContext.getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
    }

    /**
     * Sets the server URL for the app. Note that this method also clears the redirect URL.
     *
     * @param url
     *            The URL to set the server URL to.
     */
    public static void setServerUrl(String url) {
        // Null is stored as "". Any server change also drops the redirect, so later requests go to
        // the new server.
        if (url == null) {
            serverUrl = "";
        } else {
            serverUrl = url;
        }
        clearRedirectUrl();
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setLoginIdLabel(String loginIdLabelOverride) {
        // Null or empty input is ignored, so once set, the label cannot be cleared through this
        // method.
        if (StringHelper.isNullOrEmpty(loginIdLabelOverride)) {
            return;
        }
        loginIdLabel = loginIdLabelOverride;
    }

    public static String getLoginIdLabel() {
        return loginIdLabel;
    }

    public static void setLoginPasswordLabel(String loginPasswordLabelOverride) {
        // Null or empty input is ignored, so once set, the label cannot be cleared through this
        // method.
        if (StringHelper.isNullOrEmpty(loginPasswordLabelOverride)) {
            return;
        }
        loginPasswordLabel = loginPasswordLabelOverride;
    }

    public static String getLoginPasswordLabel() {
        return loginPasswordLabel;
    }

    /** Sends web service calls to the user's home deployment when it has one. */
    public static void setRedirectToHomeUrl(String homeUrl) {
        // Null clears the redirect. A non-empty value makes getUrlForWebServices use it in place
        // of the server URL.
        redirectUrl = homeUrl == null ? "" : homeUrl;
    }

    public static WebServer getOrganization() {
        return organization;
    }

    public static void setOrganization(WebServer organization) {
        MyChartManager.organization = organization;
    }

    /**
     * Precedence is the org home URL if non-blank, then the redirect URL if non-empty, then the
     * server URL.
     */
    public static String getUrlForWebServices(PatientAccess patientAccessOrgData) {
        // If patientAccess argument has org data with an org server URL, return the org's server URL
        if (patientAccessOrgData != null && !StringUtils.isNullOrWhiteSpace(patientAccessOrgData.getHomeUrl())) {
            return patientAccessOrgData.getHomeUrl();
        } else if (!StringHelper.isNullOrEmpty(redirectUrl)) {
            return redirectUrl;
        }

        return serverUrl;
    }

    /**
     * Gets the MainActivity Intent
     * @param context The context used to build the intent.
     * @return The main activity intent to send into the MainActivity
     */
    public static Intent getMainActivityIntentInternal(Context context, boolean forRegistration, IHomePageComponentAPI.HomepageOverlayType configuredPopupType, IPEPerson person, IDeepLink deepLink){
        // Before initialize(), the exception is caught and a bare MainActivity intent is returned.
        // The deep link, person and popup type are then dropped.
        try {
            return getMyChartManager().getMainActivityIntent(context, forRegistration, configuredPopupType, person, deepLink);
        } catch(Exception e){
            e.printStackTrace();
            return new Intent(context, MainActivity.class);
        }
    }

    /**
     * Gets the MainActivity Intent
     * @param context The context used to build the intent.
     * @return The main activity intent to send into the MainActivity
     */
    public static Intent getMainActivityIntentInternal(Context context, IHomePageComponentAPI.HomepageOverlayType configuredPopupType, IPEPerson person){
        // These overloads always pass forRegistration as true.
        return getMainActivityIntentInternal(context, true, configuredPopupType, person, null);
    }

    public static Intent getMainActivityIntentInternal(Context context) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, null);
    }

    public static Intent getMainActivityIntentInternal(Context context, IWPDeepLink deepLink) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, DeepLink.fromWPDeepLink(deepLink));
    }

    public static Intent getMainActivityIntentInternal(Context context, IDeepLink deepLink) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, deepLink);
    }

    public static Class<? extends Activity> getIdleTimeoutActivityClassInternal() {
        // Before initialize(), LoginActivity is returned instead of the subclass's choice.
        try {
            return getMyChartManager().getIdleTimeoutActivityClass();
        } catch (Exception ex) {
            ex.printStackTrace();
            return LoginActivity.class;
        }
    }

    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        return LoginActivity.class;
    }

    protected Intent getMainActivityIntent(Context context, boolean forRegistration, IPEPerson person) {
        return getMainActivityIntent(context, forRegistration, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, person, null);
    }

    /**
     * Gets the main activity Intent
     * @param context we need the context
     * @return the intent for the main activity
     */
    protected Intent getMainActivityIntent(Context context, boolean forRegistration, IHomePageComponentAPI.HomepageOverlayType configuredPopupType, IPEPerson person, IDeepLink deepLink){
        // A deep link overrides everything else; forRegistration, popup type and person are then
        // ignored.
        if (deepLink != null) {
            Intent intent = new Intent(context, DeepLinkHomeActivity.class);
            intent.putExtra(DeepLinkHomeActivity.EXTRA_DEEP_LINK, deepLink);
            return intent;
        }
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage,
                IHomePageComponentAPI.class);
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());

        // The component home page is used only when all four conditions hold. Otherwise
        // MainActivity opens.
        if (forRegistration && homePageComponentAPI != null && userContext != null && homePageComponentAPI.checkAccess(userContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return ComponentActivity.createIntent(context, homePageComponentAPI.createHomePage(userContext, configuredPopupType, person));
        }
        return new Intent(context, MainActivity.class);
    }

    public boolean isScreenshotEnabledInternal() {
        return screenshotEnabled;
    }

    /**
     * Updates memory, storage and the window together, so the next process start reads the same
     * value at the first onActivityCreated.
     */
    public void setScreenshotEnabledInternal(Activity activity, boolean enabled) {
        screenshotEnabled = enabled;
        PreferencesStore.putBoolean(getScreenshotPreferenceKey(activity), enabled);
        ActivityUtil.setScreenshotEnabled(activity, enabled);
    }

    /**
     * The package name plus "#screenshot", for example "org.sample.health#screenshot".
     */
    private String getScreenshotPreferenceKey(Context context) {
        return context.getPackageName() + "#screenshot";
    }

    /**
     * Clear the temporary redirect URL to ensure the next request is sent to the server URL.
     */
    private static void clearRedirectUrl() {
        redirectUrl = "";
    }

    /**
     * Returns the key associated with the current app
     * @return Returns the key in upper case
     */
    public static String getApplicationKey() {
        return applicationKey;
    }

    public static boolean isAppInForeground() {
        // STARTED or RESUMED counts as foreground. The community receiver uses this to choose
        // between a broadcast and a notification.
        Lifecycle.State currentState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        return (currentState.isAtLeast(Lifecycle.State.STARTED));
    }

    private boolean lifecycleCallbacksRegistered = false;
    private final BroadcastReceiver springboardReceiver = new SpringboardBroadcastReceiver();
    private final BroadcastReceiver communityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle communityUpdateBundle = intent.getBundleExtra("epic.mychart.android.library.utilities.COMMUNITY_UPDATING_RESPONSE");
            // Status 1 marks an added connection, -1 a removed one and 0 an updated one; other
            // values are ignored. The counts cover every item, but addedInfo, removedInfo,
            // updatedInfo, newInfo and newConnection keep only the last matching item, while
            // addedOrgId and removedOrgId collect every org id followed by a comma.
            if (communityUpdateBundle.getBoolean("epic.mychart.android.library.utilities.COMMUNITY_UPDATING_STATUS")) {
                CommunityUpdateResponse communityUpdateResponse = (CommunityUpdateResponse) communityUpdateBundle.getSerializable("epic.mychart.android.library.utilities.ARG_KEY_COMMUNITY_ASYNC_UPDATING_RESPONSE");
                int updatedConnectionShownFlag = 0;
                SharedPreferences communityPreferences = context.getSharedPreferences(
                        CommunityUtil.getPreferencesName(), Context.MODE_PRIVATE);

                StringBuilder addedOrgId = new StringBuilder();
                StringBuilder removedOrgId = new StringBuilder();
                List<String> orgIds = CommunityUtil.getOrgIds(context);

                int addedCount = 0;
                int removedCount = 0;
                int updatedCount = 0;
                String addedInfo = "";
                String removedInfo = "";
                String updatedInfo = "";
                String newInfo = "";
                String newConnection = "";

                if (communityUpdateResponse != null) {
                    List<CommunityUpdateItem> items = communityUpdateResponse.getItems();
                    for (CommunityUpdateItem item : items) {
                        if (item.getStatus() == 1) {
                            addedCount++;
                            addedInfo = item.getOrgId();
                            newConnection = communityPreferences.getString(item.getKey(), "");
                            newInfo = item.getName();
                            CommunityUtil.setConnectionNew(context, false, item.getKey(), "");
                            addedOrgId.append(addedInfo).append(",");
                        } else if (item.getStatus() == -1) {
                            removedCount++;
                            removedInfo = item.getOrgId();
                            // Membership is tested with item.getKey() against the org ids read
                            // before the loop. One removed item whose key is not in that list
                            // suppresses the foreground broadcast and the notification for the
                            // whole batch.
                            if (!orgIds.contains(item.getKey())) {
                                updatedConnectionShownFlag = 1;
                            }
                            CommunityUtil.setConnectionNew(context, false, item.getKey(), "");
                            removedOrgId.append(removedInfo).append(",");
                        } else if (item.getStatus() == 0) {
                            updatedCount++;
                            updatedInfo = item.getOrgId();

                            // If a connection was updated and is not in the current list, then make it appear as "new"
                            if (!orgIds.contains(item.getKey())) {
                                CommunityUtil.setConnectionNew(context, true, item.getKey(), "");
                            }
                        }
                    }
                }

                // Delete the extra , in each string that is appended
                if (addedOrgId.length() > 0) {
                    // Drops the trailing comma, so "a,b," becomes "a,b". Empty builders are left
                    // alone.
                    addedOrgId.deleteCharAt(addedOrgId.length() - 1);
                }
                if (removedOrgId.length() > 0) {
                    removedOrgId.deleteCharAt(removedOrgId.length() - 1);
                }

                // Send the updated status to spring board
                CommunityDataSourceRefreshView.CommunityDataRefreshInfo info = new CommunityDataSourceRefreshView.CommunityDataRefreshInfo(addedCount, addedInfo,
                        removedCount, removedInfo, updatedCount, updatedInfo,
                        CommunityUtil.getRefreshTimestamp());
                CommunityUtil.broadcastRefreshInfo(context, info);

                // Skip notifying if a removed connection was not in the current list
                if(updatedConnectionShownFlag == 0) {
                    // If the app is in the foreground, then broadcast rather than show notification
                    if (isAppInForeground()) {
                        CommunityUtil.broadcastCommunityUpdate(context, addedOrgId.toString(),
                                removedOrgId.toString());
                    } else {
                        // Show an android notification
                        NotificationUtil.showCommunityUpdateNotification(context, Session.getCurrentAccountId(),
                                addedOrgId.toString(), removedOrgId.toString(),
                                Session.getCurrentPatientNickname(), newInfo, newConnection);
                    }
                }

                // The org ids are read again after the loop has changed the "new" flags. If any
                // connections remain, another update runs 5000 ms later with the status reset to
                // 0. Otherwise the status goes to -1 and the cached timestamp to "-1", and no
                // further refresh is scheduled.
                if (CommunityUtil.getOrgIds(context).size() > 0) {
                    // Start new refresh operation after a tolerance time
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommunityUpdateManager.getInstance().setOperationStatus(context, 0);
                            CommunityUpdateManager.startUpdate(context);
                        }
                    }, 5000);
                } else {
                    CommunityUpdateManager.getInstance().setOperationStatus(context, -1);
                    // No communities found. Resetting the cached timestamp
                    CommunityUpdateManager.getInstance().setCachedTimestamp("-1");
                }
            } else {
                // On a failed update, every known connection loses its "new" flag before the
                // status and cached timestamp are reset.
                List<String> orgIds = CommunityUtil.getOrgIds(context);
                for (String id : orgIds) {
                    CommunityUtil.setConnectionNew(context, false, id, "");
                }

                // Update failed. Reset the status
                CommunityUpdateManager.getInstance().setOperationStatus(context, -1);
                // Resetting the cached timestamp
                CommunityUpdateManager.getInstance().setCachedTimestamp("-1");
            }
        }
    };

    private long timestamp = 0;

    public static String getPrivacyPolicyURL() {
        // Self-submitted apps get null, so callers must handle null. Vendor-submitted apps read
        // the branding resource; the constant is used only for the vanilla app.
        if (isSelfSubmittedApp()) {
            return null;
        } else if (isEpicSubmittedApp()) {
            return applicationContext.getResources().getString(R.string.Branding_Privacy_Policy_URL);
        } else {
            return EPIC_PRIVACY_POLICY_URL;
        }
    }
}
