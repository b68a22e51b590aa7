/*
 * Caches the alerts of the session's patients and hands them to listeners. A listener is
 * registered with addListener together with its patients, and loadAlerts then answers it from
 * alertsByPatient or starts fetchAlerts. fetchAlerts calls the GetAlerts web method, turns each
 * result into a BaseAlert through createAlert, stores the list by patient index and notifies every
 * listener watching that patient. loginCount tags each fetch so that replies arriving after
 * onLogin are ignored, and refreshAlerts drops one patient's cache, broadcasts the invalidation
 * and fetches again. Separately, desiredAlerts queues patient and type pairs until
 * processDesiredAlerts sends the matching ones with AddDesiredAlert.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.BillingAutopayErrorAlert;
import epic.mychart.android.library.alerts.models.BillingBalanceDueAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferExpiredAlert;
import epic.mychart.android.library.alerts.models.HealthRemindersAlert;
import epic.mychart.android.library.alerts.models.InpatientLabsAlert;
import epic.mychart.android.library.alerts.models.ResearchStudiesAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDeliveredAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDueAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyForPickupAlert;
import epic.mychart.android.library.alerts.models.SchedulingTicketAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.TodoChangeTaskAlert;
import epic.mychart.android.library.alerts.models.TodoTasksAlert;
import epic.mychart.android.library.alerts.models.WebOnlyAlert;
import epic.mychart.android.library.api.alerts.WPAPIAlerts;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the alerts of the logged-in account's patients: loads them from the server, caches them per
 * patient and tells the listeners registered for a patient when its alerts are loaded. Also queues the
 * alerts the device wants push notifications for.
 */
public final class PushAlertManager {
    /**
     * Intent extra holding the patient index of an invalidation broadcast; refreshAlerts writes it
     * and getPatientFromIntent reads it.
     */
    private static final String EXTRA_PATIENT_INDEX = "epic.mychart.android.library.alerts.PushAlertManager#patientIndex";
    /**
     * Eagerly created single instance; all cache, listener and queue state lives on it.
     */
    private static final PushAlertManager instance = new PushAlertManager();

    /** Hears the result of loading a patient's alerts. */
    public interface AlertsListener {
        /**
         * Called with the cached list on a cache hit and with the freshly built list after a
         * fetch; the list may be empty.
         */
        void onAlertsUpdated(PatientAccess patient, List<BaseAlert> alerts);

        /**
         * Called after a failed fetch; nothing is cached then, so a later loadAlerts fetches
         * again.
         */
        void onAlertsFailed(PatientAccess patient);
    }

    /**
     * Keyed by patient index. A missing key means not loaded yet, while an empty list means loaded
     * with no alerts the app shows; loadAlerts relies on that difference.
     */
    private final Map<Integer, List<BaseAlert>> alertsByPatient = new HashMap<>();
    /**
     * LinkedHashMap keeps listeners in registration order, which is the order listenersOf notifies
     * them in; adding an existing listener again replaces its patients but keeps its place.
     */
    private final Map<AlertsListener, List<IWPPatient>> listeners = new LinkedHashMap<>();
    /**
     * Each entry is a two-element array holding the PatientAccess at index 0 and the AlertType at
     * index 1, matching the casts in processDesiredAlerts.
     */
    private final List<Object[]> desiredAlerts = new ArrayList<>();
    /**
     * Bumped by onLogin; fetchAlerts captures it so it can tell replies of an earlier session
     * apart.
     */
    private int loginCount;

    private PushAlertManager() {
    }

    public static PushAlertManager getInstance() {
        return instance;
    }

    /** The patient named by a {@link WPAPIAlerts#PATIENT_ALERT_INVALIDATED} broadcast. */
    public static IWPPatient getPatientFromIntent(Intent intent) {
        // A null intent, or one without the extra, yields -1 and therefore null.
        int index = intent == null ? -1 : intent.getIntExtra(EXTRA_PATIENT_INDEX, -1);
        return index < 0 ? null : Session.getPatientAccess(index);
    }

    /** A new login: alerts and queued desired alerts of the earlier session are dropped. */
    public void onLogin() {
        // Incremented before clearing so that fetches still in flight see a different count and
        // drop their replies. Registered listeners are kept.
        loginCount++;
        alertsByPatient.clear();
        desiredAlerts.clear();
    }

    public void addListener(AlertsListener listener, List<IWPPatient> patients) {
        // The list is copied, so later changes to the caller's list have no effect. patients must
        // not be null, and loadAlerts expects each entry to be a PatientAccess.
        listeners.put(listener, new ArrayList<>(patients));
    }

    public void removeListener(AlertsListener listener) {
        listeners.remove(listener);
    }

    /** The cached alerts of the patient. */
    public List<BaseAlert> getAlerts(PatientAccess patient) {
        List<BaseAlert> alerts = patient == null ? null : alertsByPatient.get(patient.getPatientIndex());
        // Never null: an unknown or null patient and a patient loaded with no alerts both give an
        // empty, unmodifiable list.
        return alerts == null ? Collections.<BaseAlert>emptyList() : alerts;
    }

    /** Loads the alerts of the listener's patients: from the cache, or else from the server. */
    public void loadAlerts(Context context, AlertsListener listener) {
        List<IWPPatient> patients = listeners.get(listener);
        // An unregistered listener gets no callback at all.
        if (patients == null) {
            return;
        }
        for (IWPPatient person : patients) {
            PatientAccess patient = (PatientAccess) person;
            List<BaseAlert> cached = alertsByPatient.get(patient.getPatientIndex());
            if (cached != null) {
                // Cache hits are answered at once, inside this call.
                listener.onAlertsUpdated(patient, cached);
            } else {
                // Misses are answered later by fetchAlerts, which notifies every listener watching
                // this patient, not only this one.
                fetchAlerts(context, patient);
            }
        }
    }

    /** Drops the person's cached alerts, reloads them and tells API users the old ones are invalid. */
    public void refreshAlerts(Context context, IWPPerson person) {
        // Only PatientAccess persons have cached alerts, so anything else is ignored.
        if (!(person instanceof PatientAccess)) {
            return;
        }
        PatientAccess patient = (PatientAccess) person;
        // Removed before the broadcast, so a receiver that calls getAlerts right away gets an
        // empty list until the new fetch stores one.
        alertsByPatient.remove(patient.getPatientIndex());
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(WPAPIAlerts.PATIENT_ALERT_INVALIDATED).putExtra(EXTRA_PATIENT_INDEX, patient.getPatientIndex()));
        fetchAlerts(context, patient);
    }

    /** The patient has seen the features the alerts point to: reload them so opened ones go away. */
    public void markAlertsOpened(Context context, PatientAccess patient) {
        // No separate server call is made here; the reload alone updates the list.
        refreshAlerts(context, patient);
    }

    /** Registers the device for push notifications again, e.g. after its settings changed. */
    public void updateRegistration(Context context) {
        RegistrationIntentService.enqueue(context, new Intent(context, RegistrationIntentService.class));
    }

    /** Queues an alert type the device wants push notifications of for the patient. */
    public void addDesiredAlert(Context context, PatientAccess patient, AlertType type) {
        if (patient != null) {
            // Duplicates are kept, so the same pair queued twice is sent twice.
            desiredAlerts.add(new Object[]{patient, type});
        }
    }

    /** Sends the queued desired alerts of the given types to the server. */
    public void processDesiredAlerts(Context context, Set<AlertType> types) {
        // An explicit Iterator lets it.remove drop entries during the walk without a
        // ConcurrentModificationException.
        for (Iterator<Object[]> it = desiredAlerts.iterator(); it.hasNext(); ) {
            Object[] desired = it.next();
            AlertType type = (AlertType) desired[1];
            if (!types.contains(type)) {
                // Types not in the set stay queued for a later call.
                continue;
            }
            // The entry is removed before the call, and the null callback means the outcome is
            // never seen, so a failed call is not queued again.
            it.remove();
            CustomAsyncTask<String> task = new CustomAsyncTask<>(null);
            // The type is sent as its ordinal in text form; for example, NEW_MESSAGE is sent as
            // "1".
            task.callService("AddDesiredAlert", ((PatientAccess) desired[0]).getPatientIndex(),
                    new String[]{DeviceStore.getDeviceId(), Integer.toString(type.getTypeInt())});
        }
    }

    private void fetchAlerts(final Context context, final PatientAccess patient) {
        // Captured now and compared when the reply arrives.
        final int login = loginCount;
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A reply from before the latest onLogin is dropped without caching or notifying.
                if (login != loginCount) {
                    return;
                }
                List<BaseAlert> alerts = new ArrayList<>();
                for (DummyAlert dummyAlert : JsonUtil.fromJsonResultSet(response, "Alert", DummyAlert.class).getItems()) {
                    // Set before createAlert because the WEB_ONLY case reads the patient index
                    // from the dummy alert.
                    dummyAlert.setPatientIndex(patient.getPatientIndex());
                    BaseAlert alert = createAlert(context, dummyAlert);
                    // Types that createAlert does not build come back null and are left out, so
                    // the cached list holds only shown types.
                    if (alert != null) {
                        alerts.add(alert);
                    }
                }
                // Stored even when empty, which marks the patient as loaded.
                alertsByPatient.put(patient.getPatientIndex(), alerts);
                for (AlertsListener listener : listenersOf(patient)) {
                    listener.onAlertsUpdated(patient, alerts);
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                if (login != loginCount) {
                    return;
                }
                // Nothing is cached on failure.
                for (AlertsListener listener : listenersOf(patient)) {
                    listener.onAlertsFailed(patient);
                }
            }
        });
        task.executeWebMethod("GetAlerts", patient.getPatientIndex());
    }

    /**
     * Matches by patient index rather than object identity, so different PatientAccess objects for
     * the same patient still match.
     */
    private List<AlertsListener> listenersOf(PatientAccess patient) {
        List<AlertsListener> result = new ArrayList<>();
        for (Map.Entry<AlertsListener, List<IWPPatient>> entry : listeners.entrySet()) {
            for (IWPPatient p : entry.getValue()) {
                if (p instanceof PatientAccess && ((PatientAccess) p).getPatientIndex() == patient.getPatientIndex()) {
                    result.add(entry.getKey());
                    // Stops at the first match, so a listener that listed the patient twice is
                    // notified only once.
                    break;
                }
            }
        }
        return result;
    }

    /** The alert model of the alert's type; null for types the app does not show. */
    private static BaseAlert createAlert(Context context, DummyAlert dummyAlert) {
        // For example, NEW_MESSAGE or NONE reach the default case and give null.
        switch (dummyAlert.getAlertType()) {
            case TELEMEDICINE:
                return new TelemedicineAlert(context, dummyAlert);
            case NEW_INPATIENT_LAB:
                return new InpatientLabsAlert(context, dummyAlert);
            case HEALTH_REMINDERS:
                return new HealthRemindersAlert(dummyAlert);
            case RX_REFILL_DUE:
                return new RxRefillsDueAlert(dummyAlert);
            case RX_REFILL_READY:
                return new RxRefillsReadyAlert(dummyAlert);
            case RX_REFILL_READY_FOR_PICKUP:
                return new RxRefillsReadyForPickupAlert(dummyAlert);
            case RX_REFILL_DELIVERED:
                return new RxRefillsDeliveredAlert(dummyAlert);
            case FAST_PASS_OFFER:
                return new FastPassOfferAlert(dummyAlert);
            case FAST_PASS_OFFER_EXPIRED:
                return new FastPassOfferExpiredAlert(dummyAlert);
            case SCHEDULING_TICKET:
                return new SchedulingTicketAlert(dummyAlert);
            case TODO_TASKS:
                return new TodoTasksAlert(dummyAlert);
            case TODO_CHANGE_TASKS:
                return new TodoChangeTaskAlert(dummyAlert);
            case RESEARCH_STUDIES:
                return new ResearchStudiesAlert(dummyAlert);
            case BILLING_BALANCE_DUE:
                return new BillingBalanceDueAlert(dummyAlert);
            case BILLING_AUTOPAY_ERROR:
                return new BillingAutopayErrorAlert(dummyAlert);
            case WEB_ONLY:
                // Built from the NAME entry of the alert info, the alert count and the patient
                // index set in fetchAlerts.
                return new WebOnlyAlert(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME), dummyAlert.getCount(),
                        dummyAlert.getPatientIndex());
            default:
                return null;
        }
    }
}
