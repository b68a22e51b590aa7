package epic.mychart.android.library.location.models

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.anyFalse
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.AuthenticateResponse
import epic.mychart.android.library.location.AppointmentArrivalStore
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.location.services.AppointmentArrivalEventService
import epic.mychart.android.library.utilities.Session
import java.util.Date

/**
 * Keeps a persistent cache of previously recorded [AppointmentArrivalEvent]s, AKA "flags",
 * that have already been recorded for a given appointment.
 */
internal class AppointmentArrivalEventTracker {
    /**
     * These serialized names are the keys of the stored, encrypted tracker; renaming them stops
     * earlier saved trackers from restoring these fields.
     */
    @SerializedName("TrackingCSN")
    private var trackingCsn: String? = null

    @SerializedName("TrackingFlag")
    private var trackingFlag: Long = 0

    @SerializedName("StoredEvent")
    private var storedEvents: ArrayList<AppointmentArrivalEvent> = ArrayList<AppointmentArrivalEvent>()

    /**
     * Attempts to find if the [trackingCsn] has changed (the user has changed appointments).
     *
     * @param csn the csn of the event being validated.
     */
    private fun clearIfCsnChanged(csn: String?) {
        // if this is a new csn, flush the cache
        if (!StringUtils.areEqual(csn, trackingCsn)) {
            // Flags and stored events belong to one appointment, so a different CSN starts from an
            // empty state.
            trackingCsn = csn
            trackingFlag = 0
            storedEvents.clear()
        }
    }

    /**
     * Attempts to mark the [trackingFlag] with the given [event].
     *
     * @param event the [ArrivalEventType] to check.
     * @return true if the [event] has not yet been marked, false otherwise.
     */
    private fun tryMarkAuditFlag(event: ArrivalEventType): Boolean {
        // A zero auditFlag is never deduplicated, and ORing it in leaves trackingFlag unchanged.
        // Example: VISIT_TRACKED (1) sets the flag to 1 and a second VISIT_TRACKED returns false;
        // VISIT_NOTIFIED (2) then gives 2 and 1 = 0, so it is marked and the flag becomes 3.
        if (event.auditFlag > 0 && event.auditFlag and trackingFlag > 0) {
            return false
        }
        trackingFlag = trackingFlag or event.auditFlag
        return true
    }

    /**
     * Saves this object, encrypted, to the [AppointmentArrivalStore].
     *
     * @param serverPrefix Server Prefix String
     * @param context      Context to use
     */
    private fun saveToStorage(context: Context?, serverPrefix: String?) {
        // A failed save is swallowed, so the in-memory flags can be ahead of the stored copy until
        // the next successful save.
        try {
            // A blank JSON result is not written, which keeps the previously stored tracker.
            val newEventTracker = GsonUtil.getGson().toJson(this)
            if (!StringUtils.isNullOrWhiteSpace(newEventTracker)) {
                AppointmentArrivalStore.getInstance().saveEventTracker(
                    context,
                    serverPrefix,
                    EncryptionUtil.encryptWithKeyBytes(newEventTracker, EncryptionUtil.defaultKey)
                )
            }
        } catch (e: Exception) {
            // we can't really do anything if we can't save...
        }
    }

    /**
     * The various types of appointment arrival events that the client may experience.
     */
    enum class ArrivalEventType constructor(
        val value: Int,
        val auditFlag: Long
    ) {
        // This event should be sent by the client when the user makes changes to arrival tracking
        // for a given appointment.
        VISIT_TRACKED(
            10,
            1
        ),
        // This event should be sent by the client when the user opts to enable notifications.
        VISIT_NOTIFIED(
            11,
            2
        ),
        // This event should be sent by the client whenever the user is prompted with a check-in prompt.
        VISIT_PROMPTED(12, 0),
        // This event should be sent by the client when the user opts to snooze a prompt.
        VISIT_SNOOZED(13, 0),
        // This event should be sent by the client when the user has opted out of tracking their arrival.
        VISIT_DECLINED(14, 0),
        /**
         * Any value outside 10 to 14 maps here; its zero auditFlag means it is never deduplicated.
         */
        UNKNOWN(99, 0);

        companion object {
            /**
             * Returns the [ArrivalEventType] that corresponds to the given [value].
             * @param value the value as listed above.
             * @return one of the enum values [ArrivalEventType].
             */
            fun fromValue(value: Int): ArrivalEventType {
                // Must stay in step with the values declared above, or an event type would come
                // back as UNKNOWN.
                return when (value) {
                    10 -> VISIT_TRACKED
                    11 -> VISIT_NOTIFIED
                    12 -> VISIT_PROMPTED
                    13 -> VISIT_SNOOZED
                    14 -> VISIT_DECLINED
                    else -> UNKNOWN
                }
            }
        }
    }

    /** Static fields and methods. */
    companion object ArrivalEventReporter {
        /**
         * Loaded from the store on first use and then kept in memory; while the store returns
         * null, each call tries the load again.
         */
        private var instance: AppointmentArrivalEventTracker? = null

        /**
         * Loads the tracker if needed, then resets it when the CSN differs from the one being
         * tracked.
         */
        private fun ensureTrackerForCsn(context: Context, orgId: String, csn: String?) {
            if (instance == null) {
                instance = AppointmentArrivalStore.getInstance()
                    .getEventTracker(context, orgId)
            }
            if (instance != null) instance?.clearIfCsnChanged(csn)
        }

        /**
         * Ensures that this event can be properly recorded within the context of the
         * [AppointmentArrivalEventTracker].
         *
         * @param context - Used to access server preferences.
         * @param serverPrefix - The current orgId.
         * @param csn - the Contact Serial Number for the appointment that this event corresponds to.
         * @param event - the [ArrivalEventType]
         * @return true if the event is appropriate to be recorded.
         */
        private fun shouldRecordEvent(
            context: Context,
            serverPrefix: String,
            csn: String,
            event: Int
        ): Boolean {
            // only visit-tracked and visit-notified events need to be sent only once.
            if (event == ArrivalEventType.VISIT_TRACKED.value || event == ArrivalEventType.VISIT_NOTIFIED.value) {
                // make sure a tracker exists for this appt.
                ensureTrackerForCsn(context, serverPrefix, csn)
                // When no tracker can be loaded, VISIT_TRACKED and VISIT_NOTIFIED are dropped
                // rather than risk sending them twice.
                if (instance != null && instance!!
                        .tryMarkAuditFlag(
                            ArrivalEventType.fromValue(event)
                        )
                ) {
                    // Storage is written only when a new flag was marked, so repeats do not
                    // rewrite it.
                    if (instance != null) instance
                        ?.saveToStorage(context, serverPrefix)
                    return true
                }
                return false
            }
            // All other event types are recorded every time, without loading a tracker.
            return true
        }

        /**
         * Creates an instance of [AppointmentArrivalEvent] and calls submitEvents() to
         * submit that one event.
         *
         * @param context - Used to access server preferences.
         * @param eventType - the Type for the arrival event.
         * @param csn - the Contact Serial Number for the appointment that this event corresponds to.
         * @param patientIdx - the patient index for the event.
         * @param selfArrivalMechanism - the self-arrival mechanism for the event.
         */
        fun recordArrivalEvent(
            context: Context,
            eventType: ArrivalEventType,
            csn: String,
            patientIdx: Int,
            selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism
        ) {
            // The event time is taken when this is called, not when the event is later sent.
            submitEvents(
                context, arrayListOf<AppointmentArrivalEvent>(
                    AppointmentArrivalEvent(
                        eventType.value,
                        Date(),
                        csn,
                        patientIdx,
                        AppointmentLocationManager.SelfArrivalMechanism.getValue(selfArrivalMechanism)
                    )
                )
            )
        }

        /**
         * Given the list of [AppointmentArrivalEvent]s to record, will filter events down to only
         * the events that should be recorded given the context of the AppointmentArrivalEventTracker.
         *
         *
         * If there are remaining events to record, these events are submitted through the
         * [AppointmentArrivalEventService].
         *
         * @param context - Used to access server preferences.
         * @param events - the list of appointment events to record.
         */
        fun submitEvents(context: Context, events: ArrayList<AppointmentArrivalEvent>) {
            // validate feature flag(s)
            val applicationComponentAPI =
                ComponentAPIProvider.getInstance()
                    .getComponentAPI(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )
            val userContext =
                if (applicationComponentAPI != null) applicationComponentAPI.getUserContext() else null
            // If any of these checks fails, nothing is submitted and nothing is marked in the
            // tracker.
            anyFalse(
                WPAPIUserManager.getAuthenticationStatus() === WPAPIAuthenticationStatus.FULLY_AUTHENTICATED,
                Session.hasAvailable2022Feature(AuthenticateResponse.Available2022Features.ARRIVAL_EVENT_AUDIT),
                userContext != null,
                Session.getServer() != null
            )?.let {
                return
            }

            val filteredEvents = ArrayList<AppointmentArrivalEvent>()
            for (event in events) {
                // getServer() was checked above. Each event can switch the tracker's CSN, so a
                // list that alternates CSNs resets the flags and stored events on every switch.
                if (shouldRecordEvent(context, Session.getServer()!!.orgId, event.csn, event.eventType)) {
                    filteredEvents.add(event)
                }
            }

            // if there are no events to send, return.
            if (filteredEvents.size == 0) {
                return
            }

            // Only the events left after filtering are sent; for a single CSN, VISIT_TRACKED and
            // VISIT_NOTIFIED each go out at most once.
            AppointmentArrivalEventService.getInstance()
                .submitArrivalEvents(userContext, filteredEvents.toTypedArray())
                .run()
        }

        /**
         * Submits the old backlog of stored [AppointmentArrivalEvent] objects, allowing them to be sent
         * in the proper context of what appointment they pertain to.
         */
        fun flushStoredEvents(context: Context, orgId: String) {
            // Same lazy load as ensureTrackerForCsn, but with no CSN reset, so the stored backlog
            // of the last tracked appointment is used.
            if (instance == null) {
                instance = AppointmentArrivalStore.getInstance()
                    .getEventTracker(context, orgId)
            }

            // Nothing is sent when no tracker is stored or its backlog is empty.
            if (instance != null && instance!!.storedEvents.size > 0) {
                submitEvents(context, instance!!.storedEvents)
            }
        }

        /**
         * Obtains an instance of [AppointmentArrivalEventTracker] in order to appropriately determine whether
         * a particular [ArrivalEventType] should be sent in order to track that user's appointment.
         *
         *
         * If the appointment-arrival-tracker already has stored events, then this method will exit.
         * Else, this method will create a new [AppointmentArrivalEvent] object and save it to the local
         * store in the AppointmentArrivalEventTracker. This allows the arrival event to be sent at a later time.
         *
         * @param context - Used to access server preferences.
         * @param arrivalEventType - the [ArrivalEventType] to check for.
         * @param appt - the appointment to record the event for.
         */
        fun recordAppointmentArrival(
            context: Context,
            arrivalEventType: ArrivalEventType,
            appt: MonitoredForArrivalAppointment
        ) {
            // A blank org or CSN ends the call without storing anything.
            anyFalse(
                !StringUtils.isNullOrWhiteSpace(appt.orgId),
                !StringUtils.isNullOrWhiteSpace(appt.csn),
                !StringUtils.isNullOrWhiteSpace(appt.getPatientIndex().toString())
            )?.let {
                return
            }

            // Switching to this CSN first drops a backlog left over from a different appointment.
            ensureTrackerForCsn(context, appt.orgId, appt.csn)
            // Only the first event per CSN is stored; later calls for the same appointment are
            // ignored until the CSN changes.
            if (instance != null && instance!!.storedEvents.size <= 0) {
                instance!!.storedEvents.add(
                    AppointmentArrivalEvent(
                        arrivalEventType.value,
                        Date(),
                        appt.csn,
                        appt.getPatientIndex(),
                        AppointmentLocationManager.SelfArrivalMechanism.getValue(appt.getSelfArrivalMechanism())
                    )
                )
                // Persisted so flushStoredEvents can still send it after the in-memory tracker is
                // lost.
                instance!!.saveToStorage(context, appt.orgId)
            }
        }
    }
}
