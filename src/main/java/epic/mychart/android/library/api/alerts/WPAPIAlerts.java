package epic.mychart.android.library.api.alerts;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.alerts.AlertSecurityHelper;
import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for providing API access to push alerts.
 * Includes easy-to-use methods for performing most alert-related operations.
 */
public final class WPAPIAlerts {
    /**
     * Holds only static members, so no instance is ever created.
     */
    private WPAPIAlerts() {}

    /** The broadcast that is sent when a patient's alert access is invalidated. */
    public static final String PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";

    /** Used to keep a strong reference to any registered listeners that have not been called back. */
    private static final Set<PushAlertManager.AlertsListener> pendingCallbacks = new HashSet<>();

    /**
     * Returns whether the current authentication enables access to alerts in this application.
     * @param person The patient to check access for.
     * @return The users access amount for viewing alerts
     */
    public static @NonNull WPAPIAccessResult accessResultForAlerts(@NonNull IWPPatient person) {
        // Authentication is checked first, so a signed-out user gets NOT_AUTHENTICATED even if
        // alert security is also missing.
        if (!ActivityUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!AlertSecurityHelper.hasAlertAccess(person)) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Constructs an {@link Intent} for the given {@link IWPAlert} which can be used to launch the Activity associated with the Alert.
     * @param alert The alert that will be used to construct the intent
     * @param context The context that will be used to create the intent
     * @return An {@link Intent} to be used to open and display the given alert, or null the alert is not recognized.
     */
    public static @Nullable Intent getActivityIntent(@NonNull Context context, @NonNull IWPAlert alert) {
        // Only built-in alert types are supported, so make sure we are dealing with one.
        if (!(alert instanceof BaseAlert)) return null;

        // The instanceof check above guarantees this cast succeeds.
        BaseAlert originalAlert = (BaseAlert)alert;

        return originalAlert.createIntent(context);
    }

    /**
     * Requests the list of cached alerts for the supplied patients.  If needed,
     * a request will automatically be made to pull down alerts from the server.
     * If alerts are pulled from the server, they will be automatically added to the local cache.
     * @param context The calling activity context
     * @param patients The list of patients whose alerts should be retrieved
     * @param callback The object to send the result of the request to
     */
    public static void getAlertsForPatients(@NonNull Context context, @NonNull List<IWPPatient> patients, @NonNull IWPAlertsCallback callback) {
        WPAPIAccessResult result;

        // Iterate through all patients, and make sure we have access. If not, make an error callback.
        // Add any patients with access to the list, and exclude all others.
        final List<IWPPatient> eligiblePatients = new LinkedList<>();
        // Each ineligible patient gets its own onAlertsFailed before any server request starts. An
        // empty patient list produces no callback at all.
        for (IWPPatient p : patients) {
            result = WPAPIAlerts.accessResultForAlerts(p);

            if (result == WPAPIAccessResult.ACCESS_ALLOWED) {
                eligiblePatients.add(p);
            } else if (result == WPAPIAccessResult.MISSING_SECURITY) {
                callback.onAlertsFailed(p, new WPAPIError("Invalid security access for patient", WPAPIErrorType.MISSING_SECURITY));
            } else if (result == WPAPIAccessResult.NOT_AUTHENTICATED) {
                callback.onAlertsFailed(p, new WPAPIError("User not authenticated", WPAPIErrorType.NOT_AUTHENTICATED));
            } else {
                // Any other access result is reported as a generic failure, so every ineligible
                // patient gets exactly one error.
                callback.onAlertsFailed(p, new WPAPIError("Invalid access for patient", WPAPIErrorType.GENERIC_FAILURE));
            }
        }

        // With no eligible patients, no listener is registered and nothing is left pending.
        if (!eligiblePatients.isEmpty()) {
            // At least one patient has access, so send a request to the PushAlertManager.
            // (If no patients have access, then we have already sent error callbacks for the ineligible patients above, and therefore have no more work to do.)
            PushAlertManager.AlertsListener alertsListener = new PushAlertManager.AlertsListener() {

                /** Tracks whether at least one request for alerts succeeded. */
                private boolean hasNewAlerts = false;

                /** Counts the number of servers that have completed a request for alerts.
                 * By tracking this number, we can ensure we only notify the listener of new alerts only when all applicable servers have finished loading. */
                private final AtomicInteger completedCount = new AtomicInteger(0);

                @Override
                public void onAlertsUpdated(PatientAccess patient, List<BaseAlert> alerts) {
                    // Every server response, success or failure, counts toward completion. For
                    // example, with 3 eligible patients, 2 successes and 1 failure give one
                    // onAlertsFailed, then one onAlertsReceived after the third response.
                    completedCount.getAndIncrement();
                    // This counts as success even when the returned list is empty.
                    hasNewAlerts = true;
                    notifyIfAllComplete();

                }

                @Override
                public void onAlertsFailed(PatientAccess person) {
                    completedCount.getAndIncrement();
                    // The failure is reported right away, before the aggregate result, which may
                    // never come.
                    callback.onAlertsFailed(person, new WPAPIError("Failed to retrieve alerts", WPAPIErrorType.GENERIC_FAILURE));
                    notifyIfAllComplete();
                }

                private void notifyIfAllComplete() {
                    // This fires only when the count equals the eligible count exactly, so it
                    // assumes one response per eligible patient. If every request failed,
                    // onAlertsReceived is never called.
                    if (completedCount.get() == eligiblePatients.size()) {

                        // If at least one server was updated, notify the listener of all the alerts from all the requested servers.
                        if (hasNewAlerts) {
                            List<IWPAlert> alerts = new ArrayList<>();
                            for (IWPPatient p : eligiblePatients) {
                                // Alerts are read from the manager's cache for every eligible
                                // patient, including ones whose request failed. Eligible patients
                                // must be PatientAccess instances, or this cast throws
                                // ClassCastException.
                                alerts.addAll(PushAlertManager.getInstance().getAlerts((PatientAccess)p));
                            }
                            callback.onAlertsReceived(alerts);
                        }

                        // Remove this listener now that we're done with it.
                        PushAlertManager.getInstance().removeListener(this);
                        // Dropping the strong reference after unregistering lets the listener be
                        // collected.
                        pendingCallbacks.remove(this);
                    }
                }
            };
            // This is added before registering and loading, so the strong reference exists even if
            // a response arrives and the listener removes itself right away.
            pendingCallbacks.add(alertsListener);

            // Register the listener for the eligible patients.
            PushAlertManager.getInstance().addListener(alertsListener, eligiblePatients);
            // Loading starts only after the listener is registered, so no response can be missed.
            PushAlertManager.getInstance().loadAlerts(context, alertsListener);
        }
    }

    /** Returns the set of all pending callbacks from getAlertsForPatients. */
    static Set getPendingCallbacks() {
        // Returns the live set itself, so callers see additions and removals as they happen.
        return pendingCallbacks;
    }

    /**
     * Requests the list of cached alerts for the supplied patient.  If needed,
     * a request will automatically be made to pull down alerts from the server.
     * If alerts are pulled from the server, they will be automatically added to the local cache.
     * @param context The calling activity context
     * @param patient The patient whose alerts should be retrieved
     * @param callback The object to send the result of the request to
     */
    public static void getAlertsForPatient(@NonNull Context context, @NonNull IWPPatient patient, @NonNull IWPAlertsCallback callback) {
        // The singleton list is only read by getAlertsForPatients, so its immutability does no
        // harm.
        getAlertsForPatients(context, Collections.singletonList(patient), callback);
    }

    /**
     * Gets the patient related to the invalidated alert access, or null if it can't be found.
     * @param intent The intent sent from the recipient of the PATIENT_ALERT_INVALIDATED broadcast.
     * @return The patient that sent the broadcast
     */
    public static  @Nullable IWPPatient getPatientFromInvalidateBroadcast(Intent intent) {
        return PushAlertManager.getPatientFromIntent(intent);
    }

    /**
     * Interface passed to getAlerts as a callback.
     */
    public interface IWPAlertsCallback {

        /**
         * Called when alerts are retrieved
         * @param alerts The array of retrieved alerts.
         */
        void onAlertsReceived(List<IWPAlert> alerts);

        /**
         * Called when retrieving alerts has failed.
         *
         * @param patient The patient for which alerts were requested.
         * @param error Error for alert request
         */
        void onAlertsFailed(IWPPatient patient, WPAPIError error);
    }
}
