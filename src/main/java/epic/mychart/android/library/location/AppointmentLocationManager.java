/*
 * Detects when a signed-in patient arrives for an upcoming appointment and starts check-in for it.
 * startArrivalCheck (or checkArrival) checks sign-in and access, may handle an already monitored
 * appointment at once, refreshes the device location and fetches future appointments for each
 * patient that has the feature. When every fetch has reported, the soonest eligible appointment
 * that is not blacklisted is either handled as an arrival right away or passed to the monitoring
 * manager. All state is static: the pending appointment and index shared with the location
 * callback, a one-shot update listener reset to a no-op after each report, and two atomic flags
 * that keep checks and updates from overlapping. handleArrival picks a check-in screen, an ordered
 * broadcast or a notification from session, foreground, org and user state.
 */
package epic.mychart.android.library.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.AppointmentsXmlParser;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.interfaces.LocationConnectionListener;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParserException;

public final class AppointmentLocationManager {
    /**
     * Set through markUpdateInProgress, which returns the previous value. Cleared when an arrival
     * notification is posted and in finishUpdate.
     */
    protected static final AtomicBoolean updateInProgress = new AtomicBoolean(false);
    /**
     * Claimed by tryAcquireArrivalCheck so only one arrival check runs at a time. Released in
     * notifyUpdated and finishUpdate. A caller whose claim fails gets no listener callback.
     */
    private static final AtomicBoolean arrivalCheckActive = new AtomicBoolean(false);

    private static CheckInWorkflowListener checkInListener;
    /**
     * Written by beginArrivalFlow and read by the location callback. notifyUpdated and
     * setLocationsLoaded(false) reset it to null.
     */
    private static Appointment pendingAppointment;
    /**
     * Paired with pendingAppointment. It is reset to -1 together with that field, and it stays 0
     * until the first reset.
     */
    private static int pendingIndex;
    /**
     * The last location fix. startMonitoringAppointment consumes it once and then clears it, so an
     * old fix is never tested against a later appointment.
     */
    private static Location lastLocation;
    /**
     * Built once and reused. getLocationCallback replaces only the context it reads.
     */
    private static LocationConnectionListener locationCallback;
    private static Context locationCallbackContext;
    /**
     * One-shot receiver for the result of the current check. After it fires it is swapped back to
     * a no-op, so later updates don't reach an earlier caller.
     */
    private static UpdateListener updateListener = createDefaultUpdateListener();
    /**
     * Optional override. When null, getArrivalHandler falls back to defaultArrivalHandler.
     */
    private static ArrivalHandler arrivalHandler;
    /**
     * Set from outside through setMonitoredAppointment. startLocationMonitoring and handleArrival
     * both clear it, so it is used at most once.
     */
    private static MonitoredForArrivalAppointment monitoredAppointment;

    /**
     * Runs when any appointment fetch reports an error. It drops stored monitoring data and
     * reports no appointment, which also releases the arrival-check flag. The toast appears only
     * when the user is not fully authenticated.
     */
    private static void showServerError(final Context context) {
        AppointmentArrivalMonitoringManager.clearMonitoringData(context);
        notifyUpdated(context, null);

        boolean hasSession = (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        if (!hasSession) {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends a check in a fixed order: a local broadcast, then release of the arrival-check flag,
     * then one call to the current listener. After that the listener is replaced by the no-op and
     * the pending appointment is dropped.
     */
    public static void notifyUpdated(Context context, MonitoredForArrivalAppointment appt) {
        Intent intent = new Intent("APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // Released before the listener runs, so a listener that starts a new check can claim the
        // flag again.
        setArrivalCheckActive(false);
        if (updateListener != null) {
            updateListener.didFinishUpdate(appt);
        }

        // Any notification after this point goes to the no-op until a new check installs a
        // listener.
        AppointmentLocationManager.updateListener = createDefaultUpdateListener();
        pendingAppointment = null;
        pendingIndex = -1; // Reset our pending index
    }

    /**
     * The message comes from the flag and the appointment. When the flag is true the
     * wrong-provider message is used. Otherwise an appointment with a display time of 9:30 gets
     * the correct-time message with "9:30" formatted as a time, and one without a display time
     * gets the no-time message. The tap intent carries the appointment's encrypted JSON.
     */
    private static void sendArrivalNotification(Context context, MonitoredForArrivalAppointment appt, String orgId, boolean shouldSendBroadcast) {
        String title = context.getString(R.string.app_name);

        String message;
        if (shouldSendBroadcast) {
            message = context.getString(R.string.wp_geofence_wrong_provider_error);
        } else if (appt.getDisplayTime() != null) {
            message = context.getString(R.string.wp_appointment_arrival_location_correct_time_notification,
                    DateUtil.formatDate(context, appt.getDisplayTime(), DateUtil.DateFormatType.TIME));
        } else {
            message = context.getString(R.string.wp_appointment_arrival_location_no_time_notification);
        }

        Intent notificationIntent = IntentFactory.createNotificationIntentForOrg(context, orgId, "");
        notificationIntent.putExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt", appt.getEncryptedJson());

        NotificationUtil.showNotificationWithIntent(context, 199,
                NotificationUtil.createArrivalChannel(context), orgId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT, title, message);
        // Posting the notification counts as finishing the update, so the update flag is cleared
        // here.
        setUpdateInProgress(false);

        // A snoozed appointment is not recorded again as notified.
        if (!appt.isSnoozed()) {
            AppointmentArrivalEventTracker.ArrivalEventReporter.recordAppointmentArrival(context, AppointmentArrivalEventTracker.ArrivalEventType.VISIT_NOTIFIED, appt);
        }
    }

    /**
     * If access is denied, the result is handled, the stored monitored appointment is reported and
     * monitoring stops. Otherwise a monitored appointment may be handled at once. If not, the
     * location refresh and the appointment fetch both start, and whichever finishes second
     * decides.
     */
    private static void startLocationMonitoring(final Context context, UpdateListener listener) {
        AccessResult result = getAccessResult(context);
        if (result != AccessResult.ACCESS_ALLOWED) {
            AppointmentArrivalMonitoringManager.handleAccessResult(context, result);
            notifyUpdated(context, AppointmentArrivalMonitoringManager.getMonitoredAppointment(context));
            AppointmentArrivalMonitoringManager.stopMonitoring(context);
            return;
        }

        // If there's a currently monitored appointment for the signed-in org and user, handle its arrival right away
        if (monitoredAppointment != null) {
            String orgId = monitoredAppointment.getOrgId();
            String appointmentUid = monitoredAppointment.getFirstUserId();

            String currentUid;
            OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();

            // The current user's identifier is read from the first user of the organization
            // context. Without that context the user id is null, and the user match below fails.
            if (organizationContext != null && ContextProvider.getInstance().getOrganizationContext().getUsers() != null
                    && ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null){
                currentUid = ((IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0)).getIdentifier();
            } else {
                // No user oauth context, set to null
                currentUid = null;
            }

            // Both sides must be non-empty. User ids compare without case, so "ABC1" matches
            // "abc1".
            boolean orgMatches = !StringHelper.isEmpty(orgId) && WebServer.matchesOrgId(orgId);
            boolean uidMatches = !StringHelper.isEmpty(currentUid) && !StringHelper.isEmpty(appointmentUid)
                    && currentUid.equalsIgnoreCase(appointmentUid);

            if (orgMatches && uidMatches && monitoredAppointment.isInArrivalWindow()) {
                // The early return comes before the passed listener is installed, so notifyUpdated
                // here reports to the listener that was already set.
                getArrivalHandler().handleArrival(context, monitoredAppointment);
                setMonitoredAppointment(null);
                notifyUpdated(context, null);

                return;
            }

            setMonitoredAppointment(null);
        }

        // Installed only after the early exits, so the report from the fetch path reaches this
        // caller.
        AppointmentLocationManager.updateListener = listener;

        // The fix arrives through the shared callback. If it comes before an appointment is
        // chosen, pendingAppointment is still null: startMonitoringAppointment returns at its null
        // check and keeps the fix for the later call from beginArrivalFlow.
        if (LocationUtil.isFeatureEnabled(context)) {
            LocationTracker.getInstance(context).refreshLocation(getLocationCallback(context));
        }

        // Runs whether or not a location refresh was asked for.
        fetchFutureAppointments(context);
    }

    /**
     * Chooses how to announce an arrival. Signed in and in the foreground with matching org and
     * user, an Activity context opens check-in and any other context sends an ordered broadcast. A
     * different org gives the wrong-provider notification. In the background, matching org and
     * user get the timed notification. Signed out always gets the normal notification. A matching
     * org with a different user shows nothing.
     */
    public static void handleArrival(Context context, MonitoredForArrivalAppointment appointment) {
        setMonitoredAppointment(null);

        boolean hasSession = (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        boolean isInForeground = MyChartManager.isAppInForeground();
        String orgId = appointment.getOrgId();
        String appointmentUid = appointment.getFirstUserId();

        if (hasSession) {
            String currentUid;
            OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();

            if (organizationContext != null && ContextProvider.getInstance().getOrganizationContext().getUsers() != null
                    && ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null){
                currentUid = ((IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0)).getIdentifier();
            } else {
                // No user oauth context, set to null
                currentUid = null;
            }

            boolean orgMatches = !StringHelper.isEmpty(orgId) && WebServer.matchesOrgId(orgId);
            boolean uidMatches = !StringHelper.isEmpty(currentUid) && !StringHelper.isEmpty(appointmentUid)
                    && currentUid.equalsIgnoreCase(appointmentUid);

            if (isInForeground) {
                if (orgMatches) {
                    if (uidMatches) {
                        if (context instanceof Activity) {
                            // The beacon and user-initiated flags come from the appointment's own
                            // mechanism. This path always marks the intent as coming from geofence
                            // onboarding.
                            WPAPIAppointmentSelfArrivalMechanism selfArrivalMechanism = appointment.getSelfArrivalMechanism();
                            Intent checkInIntent = createArrivalIntentWithFlags(context,
                                    appointment.getCsn(),
                                    appointment.getDisplayTime(),
                                    appointment.getPatient(),
                                    selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS,
                                    selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED,
                                    true,
                                    appointment);
                            context.startActivity(checkInIntent);
                        }
                        else {
                            Intent notificationIntent = new Intent("epic.mychart.android.library.location.ARRIVED");
                            notificationIntent.putExtra("appt", appointment.getEncryptedJson());
                            context.sendOrderedBroadcast(notificationIntent, null);
                        }
                    }
                } else {
                    // They are logged in, but not to the correct org. Notify them and have them handle it.
                    sendArrivalNotification(context, appointment, orgId, true);
                }
            } else {
                if (orgMatches) {
                    if (uidMatches) {
                        sendArrivalNotification(context, appointment, orgId, false);
                    }
                } else {
                    sendArrivalNotification(context, appointment, orgId, true);
                }
            }
        } else {
            // They aren't logged in, but are arriving for an appointment
            sendArrivalNotification(context, appointment, orgId, false);
        }

        // The appointment is stored in every branch, including those that show nothing.
        AppointmentArrivalStore.getInstance().saveAppointment(context, appointment);
    }

    /**
     * A null appointment returns at once and leaves lastLocation untouched. Otherwise the wrapped
     * appointment is reported first, which also clears the pending state and releases the check
     * flag. Only then is the appointment handled now or passed on for monitoring.
     */
    public static void startMonitoringAppointment(final Context context, Appointment appt, int index) {
        if (appt == null) {
            return;
        }

        MonitoredForArrivalAppointment appointment = new MonitoredForArrivalAppointment(appt, index);
        notifyUpdated(context, appointment);

        // All three must hold. For example, an appointment inside its window that supports
        // geofence arrival, with the last fix inside its fence, is handled now rather than passed
        // to the monitoring manager.
        if (appointment.isInArrivalWindow() && LocationUtil.supportsGeofenceArrival(appointment) && appointment.isLocationInGeofence(lastLocation)) {
            getArrivalHandler().handleArrival(context, appointment);
        } else {
            AppointmentArrivalMonitoringManager.startMonitoring(context, appointment);
        }

        lastLocation = null;
    }

    /**
     * Each early exit reports through notifyUpdated, which releases the flag claimed first. Stored
     * arrival events are flushed for the current server's org before monitoring starts.
     */
    public static void startArrivalCheck(final Context context, UpdateListener listener) {
        if (!tryAcquireArrivalCheck()) {
            return;
        }

        boolean hasSession = (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        if (!hasSession) {
            notifyUpdated(context, null);
            return;
        }

        if (Session.getPatientAccessCount() == 0) {
            notifyUpdated(context, AppointmentArrivalMonitoringManager.getMonitoredAppointment(context));
            return;
        }

        if (Session.getServer() != null) {
            AppointmentArrivalEventTracker.ArrivalEventReporter.flushStoredEvents(context, Session.getServer().getOrgId());
        }

        startLocationMonitoring(context, listener);
    }

    /**
     * The checks run in order and the first failing one decides. If onboarding has not been shown
     * yet, access is allowed before the setting and permission checks, so the check can reach
     * beginArrivalFlow and open the setup screen there.
     */
    public static AccessResult getAccessResult(Context context) {
        if (Session.getUser() == null || !Session.getUser().isLoggedIn()) {
            return AccessResult.NOT_AUTHENTICATED;
        }

        if (!Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN)) {
            return AccessResult.MISSING_SERVER_UPDATE;
        }

        if (Session.isUsingBluetoothBeacons() && !LocationUtil.isDeviceVersionSupported(context)) {
            return AccessResult.DEVICE_VERSION_NOT_SUPPORTED;
        }

        if (!LocationUtil.hasRequiredSecurity()) {
            return AccessResult.MISSING_SECURITY;
        }

        if (!LocationUtil.hasShownOnboarding()) {
            return AccessResult.ACCESS_ALLOWED;
        }

        if (!LocationUtil.isFeatureSettingEnabled()) {
            return AccessResult.FEATURE_SETTING_DISABLED;
        }

        if (!LocationUtil.hasLocationPermission(context)) {
            return AccessResult.MISSING_APP_PERMISSION;
        }

        // Foreground location permission alone is not enough. Background and additional
        // permissions are also required, or the result is MISSING_APP_PERMISSION.
        if (LocationUtil.hasBackgroundLocationPermission(context) && LocationUtil.hasAdditionalPermissions(context)) {
            return AccessResult.ACCESS_ALLOWED;
        }

        return AccessResult.MISSING_APP_PERMISSION;
    }

    /**
     * Stops monitoring the current appointment, adds the CSN to the stored set (a repeated CSN
     * adds nothing) and runs a new check with the current listener.
     */
    public static void addToBlacklist(Context context, String csn) {
        AppointmentArrivalMonitoringManager.stopMonitoring(context);

        Set<String> arrivalBlacklist = PreferencesStore.getStringSet("wp_arrival_blacklist");
        arrivalBlacklist.add(csn);
        PreferencesStore.putStringSet("wp_arrival_blacklist", arrivalBlacklist);

        checkArrival(context);
    }

    /**
     * Monitoring data is cleared first, so even a null appointment leaves nothing monitored. The
     * appointment and index are stored for the location callback before a branch is chosen.
     */
    public static void beginArrivalFlow(Context context, Appointment appt, int index) {
        AppointmentArrivalMonitoringManager.clearMonitoringData(context);
        if (appt == null) {
            notifyUpdated(context, null);
            return;
        }

        pendingAppointment = appt;
        pendingIndex = index;

        // Check if we still need to show the setup view
        if (!LocationUtil.hasShownOnboarding() && context instanceof Activity) {
            UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
            context.startActivity(AppointmentArrivalSetupActivity.createIntent(context, userContext));
        } else if (LocationUtil.isFeatureEnabled(context)) {
            startMonitoringAppointment(context, appt, index);
        } else {
            notifyUpdated(context, null);
        }
    }

    /**
     * Reports the monitoring manager's stored appointment instead of a passed one, then clears
     * both flags and resets the listener. Unlike notifyUpdated it sends no broadcast and keeps the
     * pending appointment.
     */
    public static synchronized void finishUpdate(final Context context) {
        if (updateListener != null) {
            updateListener.didFinishUpdate(AppointmentArrivalMonitoringManager.getMonitoredAppointment(context));
        }

        setUpdateInProgress(false);
        AppointmentLocationManager.updateListener = createDefaultUpdateListener();
        setArrivalCheckActive(false);
    }

    /**
     * For each patient the list is walked in order. Blacklisted CSNs are kept, and the walk stops
     * at the first eligible appointment, which then competes across patients by date. For example,
     * patient 0 [A blacklisted, B at 10:00] and patient 1 [C at 9:00] give blacklist {A} and C at
     * index 1.
     */
    private static void selectNextAppointment(final Context context, final Map<Integer, ArrayList<Appointment>> appointmentsByIndex) {
        Appointment soonestAppt = null;
        Set<String> oldBlacklist = PreferencesStore.getStringSet("wp_arrival_blacklist");
        Set<String> newBlacklist = new HashSet<>();

        int soonestIndex = -1;
        for (Integer index : appointmentsByIndex.keySet()) {
            for (Appointment appt : appointmentsByIndex.get(index)) {
                // The blacklist is rebuilt only from CSNs seen here. CSNs no longer returned, or
                // that come after a patient's first eligible appointment, drop out.
                if (oldBlacklist.contains(appt.getCsn())) {
                    newBlacklist.add(appt.getCsn());
                } else if (LocationUtil.isEligibleForArrival(appt)) {
                    // The comparison is strict, so on equal dates the appointment seen first is
                    // kept.
                    if (soonestAppt == null || appt.getDate().before(soonestAppt.getDate())) {
                        soonestAppt = appt;
                        soonestIndex = index;
                    }

                    break;
                }
            }
        }

        PreferencesStore.putStringSet("wp_arrival_blacklist", newBlacklist);
        // If nothing is eligible, soonestAppt is null and beginArrivalFlow clears monitoring and
        // reports no appointment.
        beginArrivalFlow(context, soonestAppt, soonestIndex);
    }

    /**
     * The checks run in order. When the feature is not fully enabled, an enabled setting means
     * some other setup step is missing.
     */
    public static AppointmentArrivalFeatureStatus getFeatureStatus(Context context) {
        if (LocationUtil.isFeatureEnabled(context)) {
            return AppointmentArrivalFeatureStatus.ENABLED;
        }

        if (!LocationUtil.hasShownOnboarding()) {
            return AppointmentArrivalFeatureStatus.ONBOARDING_NOT_SHOWN;
        }

        if (LocationUtil.isFeatureSettingEnabled()) {
            return AppointmentArrivalFeatureStatus.MISSING_SETUP_REQUIREMENT;
        }

        return AppointmentArrivalFeatureStatus.DISABLED;
    }

    /**
     * With the 2022 arrival feature, builds a "self-arrival" web page intent. Its parameters are
     * the CSN, an encryption marker only when it applies, the numeric mechanism and a snooze
     * marker for snoozed appointments. Without the feature, it opens the native check-in activity.
     */
    public static Intent createCheckInIntent(Context context, String arrivalCsn,
                                             boolean isArrivalCsnEncrypted, Date displayTime, PatientAccess patient,
                                             boolean nativeBluetoothBeacons, boolean isUserInitiated,
                                             boolean fromGeofenceOnboarding, MonitoredForArrivalAppointment appointment) {
        Intent intent;
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser());
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), patient);

        if (Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL)) {
            ArrayList<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("csn", arrivalCsn));
            if (isArrivalCsnEncrypted) {
                parameters.add(new Parameter("isCSNEncrypted", "1"));
            }

            SelfArrivalMechanism selfArrivalMechanism = SelfArrivalMechanism.GEOLOCATION;

            // User-initiated wins over beacons: with both flags true the mechanism value sent is
            // 3.
            if (isUserInitiated) {
                selfArrivalMechanism = SelfArrivalMechanism.USER_INITIATED_SELF_ARRIVAL;
            } else if (nativeBluetoothBeacons) {
                selfArrivalMechanism = SelfArrivalMechanism.BLUETOOTH_BEACON;
            }

            parameters.add(new Parameter("selfArrivalMechanism", String.valueOf(selfArrivalMechanism.getValue())));

            if (appointment != null) {
                boolean isSnoozed = appointment.isSnoozed();
                if (isSnoozed) {
                    parameters.add(new Parameter("isInitiatedFromSnooze", "1"));
                }
            }

            MyChartWebArgs webArgs = new MyChartWebArgs(userContext, patientContext, "self-arrival", parameters);
            // The check-in data travels with the page's fragment manager, so the page can act on
            // the same appointment.
            MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.createWithRefresh(webArgs, new AppointmentArrivalWebFragmentManager(new CheckInData(arrivalCsn, isArrivalCsnEncrypted, displayTime, patient, nativeBluetoothBeacons, isUserInitiated, fromGeofenceOnboarding, appointment)), context.getString(R.string.wp_appointment_arrival_setting_title), MyChartWebViewFragment.ButtonStyle.CLOSE, true);

            intent = ComponentActivity.makeIntent(context, webViewFragment);
        } else {
            // The native path always passes false for CSN encryption, whatever the caller passed.
            intent = AppointmentArrivalCheckInActivity.createIntent(context, patientContext, new CheckInData(arrivalCsn, false, displayTime, patient, nativeBluetoothBeacons, isUserInitiated, fromGeofenceOnboarding, appointment));
        }
        return intent;
    }

    /**
     * The context is replaced on every call, even when the existing callback is returned, so the
     * shared callback always uses the latest context. Only location changes do anything; the other
     * events are ignored.
     */
    public static LocationConnectionListener getLocationCallback(final Context context) {
        // If we're trying to start arrival, and we have a location pending, start monitoring the appointment.
        locationCallbackContext = context;
        if (locationCallback == null) {
            locationCallback = new LocationConnectionListener() {
                @Override
                public void onLocationChanged(Location location) {
                    AppointmentLocationManager.lastLocation = location;
                    AppointmentLocationManager.startMonitoringAppointment(locationCallbackContext, pendingAppointment, pendingIndex);
                }

                @Override
                public void onLocationServicesDisabled() {
                }

                @Override
                public void onLocationServicesEnabled() {
                }

                @Override
                public void onConnectionFailed(com.google.android.gms.common.api.ResolvableApiException connectionResult) {
                }
            };
        }

        return locationCallback;
    }

    /**
     * Starts one request per patient that has the feature, keyed by patient index. The map,
     * counter and error flag are shared by every callback. The callback that raises the count to
     * the map size ends the check: it loads appointments if no request failed and reports a
     * failure otherwise.
     */
    private static void fetchFutureAppointments(final Context context) {
        // Collect the future appointments of every patient that has the feature enabled
        final Map<Integer, ArrayList<Appointment>> appointmentsByIndex = new ConcurrentHashMap<>();
        for (int index = 0; index < Session.getPatientAccessCount(); index++) {
            PatientAccess patient = Session.getPatientAccess(index);
            if (LocationUtil.isFeatureEnabledForPatient(patient)) {
                appointmentsByIndex.put(index, new ArrayList<Appointment>());
            }
        }

        // When no patient has the feature, nothing is fetched, and the check ends with no
        // appointment.
        if (appointmentsByIndex.size() > 0) {
            final AtomicInteger processedCount = new AtomicInteger(0);
            final AtomicBoolean gotErrorResponse = new AtomicBoolean(false);
            for (final Integer index : appointmentsByIndex.keySet()) {
                AppointmentService.getFutureAppointments(index, new AppointmentService.AppointmentServiceCallback() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            AppointmentsXmlParser appointmentsXmlParser = new AppointmentsXmlParser();

                            appointmentsXmlParser.parseFromXml(JsonUtil.createParser(response), "GetFutureAppointmentsResponse");

                            // The list for this index was created above, so get never returns null
                            // here.
                            appointmentsByIndex.get(index).addAll(appointmentsXmlParser.getAppointments());

                            // Example: with three patients, if one request errors and the other
                            // two succeed, the last one to finish sees the error flag and calls
                            // onFetchFailed.
                            if (processedCount.incrementAndGet() == appointmentsByIndex.size()) {
                                if (!gotErrorResponse.get()) {
                                    AppointmentLocationManager.onAppointmentsLoaded(context, appointmentsByIndex);
                                } else {
                                    AppointmentLocationManager.onFetchFailed(context);
                                }
                            }
                        } catch (XmlPullParserException | IOException e) {
                            if (processedCount.incrementAndGet() == appointmentsByIndex.size()) {
                                if (!gotErrorResponse.get()) {
                                    AppointmentLocationManager.onAppointmentsLoaded(context, appointmentsByIndex);
                                } else {
                                    AppointmentLocationManager.onFetchFailed(context);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceError error) {
                        gotErrorResponse.set(true);
                        if (processedCount.incrementAndGet() == appointmentsByIndex.size()) {
                            AppointmentLocationManager.onFetchFailed(context);
                        }
                    }
                });
            }
        } else {
            // No patient to check, so clear the monitoring data
            AppointmentArrivalMonitoringManager.clearMonitoringData(context);
            notifyUpdated(context, null);
        }
    }

    /**
     * Returns null without the 2022 arrival feature, because only the web path handles the
     * encryption flag. It uses the current patient, and has no display time or appointment.
     */
    public static Intent getSelfArrivalIntent(Context context, String csn, boolean isAppointmentCsnEncrypted,
                                              SelfArrivalMechanism selfArrivalMechanism) {
        if (!Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL)) {
            return null;
        }

        boolean isBluetoothBeacons = (selfArrivalMechanism == SelfArrivalMechanism.BLUETOOTH_BEACON);
        boolean isUserInitiated = (selfArrivalMechanism == SelfArrivalMechanism.USER_INITIATED_SELF_ARRIVAL);
        PatientAccess patient = Session.getCurrentPatientAccess();
        return createCheckInIntent(context, csn, isAppointmentCsnEncrypted, null, patient, isBluetoothBeacons,
                isUserInitiated, false, null);
    }

    /**
     * Null appointments and those outside their arrival window are ignored. The arrival is
     * recorded with the monitoring manager before it is handled.
     */
    public static void processArrival(Context context, MonitoredForArrivalAppointment nextAppointment) {
        if (nextAppointment == null || !nextAppointment.isInArrivalWindow()) {
            return;
        }

        AppointmentArrivalMonitoringManager.recordArrival(context, nextAppointment);
        handleArrival(context, nextAppointment);
    }

    /**
     * Used by the default handler. processArrival repeats the null check, so this guard only skips
     * the call.
     */
    private static void handleArrivalIfPresent(Context context, MonitoredForArrivalAppointment nextAppointment) {
        if (nextAppointment != null) {
            processArrival(context, nextAppointment);
        }
    }

    /**
     * Numeric codes sent as the selfArrivalMechanism page parameter.
     */
    public enum SelfArrivalMechanism {
        GEOLOCATION(1),
        BLUETOOTH_BEACON(2),
        USER_INITIATED_SELF_ARRIVAL(3);

        SelfArrivalMechanism(int value) {
            _value = value;
        }

        private final int _value;

        /**
         * Unknown values return null.
         */
        public static SelfArrivalMechanism fromValue(int value) {
            for (SelfArrivalMechanism mechanism : values()) {
                if (mechanism.getValue() == value) {
                    return mechanism;
                }
            }

            return null;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any value other than beacons or user-initiated maps to geolocation. A null argument
         * throws NullPointerException from the switch.
         */
        public static int getValue(WPAPIAppointmentSelfArrivalMechanism selfArrivalMechanism) {
            switch (selfArrivalMechanism) {
                case BLUETOOTH_BEACONS:
                    return SelfArrivalMechanism.BLUETOOTH_BEACON.getValue();
                case USER_INITIATED:
                    return SelfArrivalMechanism.USER_INITIATED_SELF_ARRIVAL.getValue();
                default:
                    return SelfArrivalMechanism.GEOLOCATION.getValue();
            }
        }
    }

    /**
     * Receives the result of one arrival check. It is called at most once before being replaced.
     */
    public interface UpdateListener {
        void didFinishUpdate(IWPAppointment nextAppointment);
    }

    /**
     * Replaceable through setArrivalHandler. The default records the arrival and announces it.
     */
    public interface ArrivalHandler {
        void handleArrival(Context context, MonitoredForArrivalAppointment nextAppointment);
    }

    /**
     * Stored by setCheckInListener and dropped by clearCheckInListener.
     */
    public interface CheckInWorkflowListener {
        void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

        void didCancelCheckInWorkflow();
    }

    /**
     * Called by the last fetch callback when no request reported an error.
     */
    static void onAppointmentsLoaded(final Context context, Map<Integer, ArrayList<Appointment>> appointmentsByIndex) {
        selectNextAppointment(context, appointmentsByIndex);
    }

    static void onFetchFailed(final Context context) {
        showServerError(context);
    }

    /**
     * Returns true only for the caller that changes the flag from false to true.
     */
    public static boolean tryAcquireArrivalCheck() {
        return arrivalCheckActive.compareAndSet(false, true);
    }

    /**
     * Returns the previous value, so false means this caller is the one that set the flag.
     */
    public static boolean markUpdateInProgress() {
        return updateInProgress.getAndSet(true);
    }

    public static ArrivalHandler getArrivalHandler() {
        return arrivalHandler == null ? defaultArrivalHandler : arrivalHandler;
    }

    public static CheckInWorkflowListener getCheckInListener() {
        return checkInListener;
    }

    public static void setCheckInListener(CheckInWorkflowListener checkInListener) {
        AppointmentLocationManager.checkInListener = checkInListener;
    }

    public static void clearCheckInListener() {
        AppointmentLocationManager.checkInListener = null;
    }

    public static void setArrivalHandler(ArrivalHandler arrivalHandler) {
        AppointmentLocationManager.arrivalHandler = arrivalHandler;
    }

    public static void setUpdateInProgress(boolean update) {
        updateInProgress.set(update);
    }

    public static void setArrivalCheckActive(boolean active) {
        arrivalCheckActive.set(active);
    }

    static Appointment getPendingAppointment() {
        return pendingAppointment;
    }

    static int getPendingIndex() {
        return pendingIndex;
    }

    public static void setMonitoredAppointment(MonitoredForArrivalAppointment appointment) {
        monitoredAppointment = appointment;
    }

    /**
     * Forgets the appointment picked for arrival when the appointments changed (false), so the next check picks again.
     */
    public static void setLocationsLoaded(boolean loaded) {
        // Passing true leaves the pending state unchanged.
        if (!loaded) {
            pendingAppointment = null;
            pendingIndex = -1;
        }
    }

    static void setLastLocation(Location location) {
        lastLocation = location;
    }

    /**
     * Reuses the current listener, which after any finished check is the no-op.
     */
    public static void checkArrival(Context context) {
        startArrivalCheck(context, updateListener);
    }

    /**
     * Not encrypted, not from onboarding and with no monitored appointment, so no snooze parameter
     * is added.
     */
    public static Intent createArrivalIntent(Context context, String csn, Date appointmentDate, PatientAccess patient, boolean fromBluetoothBeacons, boolean isUserInitiated) {
        return createArrivalIntentWithFlags(context, csn, appointmentDate, patient, fromBluetoothBeacons, isUserInitiated, false, null);
    }

    /**
     * The CSN is always treated as not encrypted on this path.
     */
    public static Intent createArrivalIntentWithFlags(Context context, String csn, Date appointmentDate, PatientAccess patient, boolean fromBluetoothBeacons, boolean isUserInitiated, boolean fromGeofenceOnboarding, MonitoredForArrivalAppointment appointment) {
        return createCheckInIntent(context, csn, false, appointmentDate, patient, fromBluetoothBeacons, isUserInitiated, fromGeofenceOnboarding, appointment);
    }

    /**
     * A new no-op each time, so resetting never keeps an earlier caller's listener.
     */
    private static UpdateListener createDefaultUpdateListener() {
            return (IWPAppointment nextAppointment) -> ignoreUpdate(nextAppointment);
    }

    private static void ignoreUpdate(IWPAppointment ignored) {
        // Ignore
    }

    /**
     * Used whenever no handler is set. It passes non-null appointments to processArrival.
     */
    private static final ArrivalHandler defaultArrivalHandler = (Context context, MonitoredForArrivalAppointment nextAppointment) -> {
            handleArrivalIfPresent(context, nextAppointment);
    };
}
