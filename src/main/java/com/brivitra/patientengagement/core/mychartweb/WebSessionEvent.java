/*
 * Describes one web session step as an immutable value: a type plus the user, patient and
 * encounter contexts it applies to. Callers cannot use the constructor. Each of the five static
 * factories fixes one type and passes the three contexts through unchanged, and the getters read
 * them back.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * An event queued in the {@link WebSessionManager}: what to do and for which user, patient and encounter.
 */
class WebSessionEvent {

    /**
     * The kinds of session work an event can ask for; each value has exactly one factory method
     * below.
     */
    enum SessionEventType {
        INIT_SESSION,
        KEEP_ALIVE,
        CLEANUP_SESSION,
        SWITCH_CONTEXT,
        SET_UP_LOGOUT
    }

    /**
     * All fields are final, so an event cannot change after it is created.
     */
    private final SessionEventType type;
    private final UserContext userContext;
    private final PatientContext patientContext;
    private final EncounterContext encounterContext;

    /**
     * Private so every event comes from a factory and its type always matches the factory's name.
     */
    private WebSessionEvent(SessionEventType type, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        this.type = type;
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
    }

    /**
     * Passes the contexts through as given, without checking them for null.
     */
    static WebSessionEvent createInitSessionEvent(UserContext user, PatientContext patient, EncounterContext encounter) {
        return new WebSessionEvent(SessionEventType.INIT_SESSION, user, patient, encounter);
    }

    static WebSessionEvent createKeepAliveEvent(UserContext user, PatientContext patient, EncounterContext encounter) {
        return new WebSessionEvent(SessionEventType.KEEP_ALIVE, user, patient, encounter);
    }

    static WebSessionEvent createCleanupSessionEvent(UserContext user, PatientContext patient, EncounterContext encounter) {
        return new WebSessionEvent(SessionEventType.CLEANUP_SESSION, user, patient, encounter);
    }

    static WebSessionEvent createSwitchContextEvent(UserContext user, PatientContext patient, EncounterContext encounter) {
        return new WebSessionEvent(SessionEventType.SWITCH_CONTEXT, user, patient, encounter);
    }

    static WebSessionEvent createSetUpLogoutEvent(UserContext user, PatientContext patient, EncounterContext encounter) {
        return new WebSessionEvent(SessionEventType.SET_UP_LOGOUT, user, patient, encounter);
    }

    SessionEventType getType() {
        return type;
    }

    UserContext getUserContext() {
        return userContext;
    }

    PatientContext getPatientContext() {
        return patientContext;
    }

    EncounterContext getEncounterContext() {
        return encounterContext;
    }
}
