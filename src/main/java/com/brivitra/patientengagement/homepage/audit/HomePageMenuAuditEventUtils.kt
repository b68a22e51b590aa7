package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.session.IPEPatientIndex

/**
 * A single shared batch for the whole process. logAndSubmitEvents is synchronized on this object,
 * so adding and clearing never interleave.
 */
object HomePageMenuAuditEventUtils {
    /**
     * Batch the logs in this array, and submit them to the web service when the batch is ready
     */
    private val _auditedEvents = ArrayList<HomePageMenuAuditEvent>()
    /**
     * Source that is sent with data
     */
    private val sDeviceSource = "MyChart Android"
    /**
     * The max size of a batch of audit logs to submit to the web service
     */
    private val sMaxAuditEventBatchSize = 10

    /**
     * Batch this log in the _auditEvents list. If the list of events reaches the size of
     * @see sMaxAuditEventBatchSize then it will be submitted to the server via the @see GeneratedHomePageMenuAuditWebServiceAPI
     * @param event The event to audit
     * @param flush If this is true, all events are submitted, regardless of the size of the queue
     */
    @Synchronized
    private fun logAndSubmitEvents(event: HomePageMenuAuditEvent?, flush: Boolean = false) {
        // Should we audit these events? Should we have an app and home page
        // component, and if so, is the @see ComponentAccessResult allowed?
        if (!shouldAuditHomePageMenuEvents()) return
        // Can get the app component, or do we not have one?
        val appComponent: IApplicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return

        // batch logs that are coming in
        if (event != null) {
            // The event is batched only after the access check, so events logged without access
            // are dropped, not kept for later.
            _auditedEvents.add(event)
        }
        // get the current event list
        val auditEventsList: ArrayList<HomePageMenuAuditEvent> = _auditedEvents

        // If the list of audit events is at the batch size, a few special conditions, or
        // if a Flush has been requested, then submit and clear the list
        // A special condition that will cause the list to be submitted is if the new
        // event is an end event (close menu or selected menu)
        if (auditEventsList.size >= sMaxAuditEventBatchSize || (event != null && event.isTerminatingAction()) || flush && auditEventsList.size > 0) {
            // If we have a patient context, submit the logs
            if (appComponent.getPatientContext() != null) {
                // toTypedArray copies the batch before the clear below. Without a patient context
                // the batch is not sent but is still cleared.
                GeneratedHomePageMenuAuditWebServiceAPI.getApi().auditMenuActions(
                        appComponent.getUserContext(), sDeviceSource, auditEventsList.toTypedArray()).run()
            }
            // Clear the batch after submitting it
            auditEventsList.clear()
        }
    }

    /**
     * Check whether home page menu audit events can be audited
     * @return True if the app and HomePage components don't return null,
     * and the user has access to the home page component
     */
    private fun shouldAuditHomePageMenuEvents(): Boolean {
        // check the home menu component
        val homePageComponent: IHomePageComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)
        // Returning false makes logAndSubmitEvents drop the event without batching it.
        if (homePageComponent == null) {
            return false
        }
        // check the application component
        val appComponent: IApplicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return false
        // Check the users access
        return homePageComponent.getComponentAccessResult(appComponent.getUserContext()) == ComponentAccessResult.ACCESS_ALLOWED
    }

    /**
     * Log an event
     * @param event The event data to log
     */
    fun logEvent(event: HomePageMenuAuditEvent) {
        // check the application component
        val appComponent: IApplicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java) ?: return

        // get the patient index from the patient context, if there is one
        val globalSession = appComponent.getPatientContext()
        // With no patient context, or a patient that is not an IPEPatientIndex, the index is 0.
        val patient: IPEPatientIndex? = globalSession?.getPatient() as? IPEPatientIndex
        event._patientIndex = patient?.getPatientIndex() ?: 0

        // log the event
        logAndSubmitEvents(event, false)
    }

    /**
     * Flush any home page menu audit logs that were in memory and saved
     * but not submitted to the server
     */
    fun flushMenuAuditLogs() {
        // A null event with flush sends whatever is queued. An empty queue sends nothing, and the
        // access check still applies.
        logAndSubmitEvents(null, true)
    }

    /**
     * Start with an empty batch
     */
    init {
        _auditedEvents.clear()
    }
}
