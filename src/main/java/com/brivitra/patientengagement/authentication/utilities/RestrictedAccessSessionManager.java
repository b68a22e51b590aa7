/*
 * Keeps one restricted access login in memory for the whole process through an eagerly built
 * singleton. createPatientContext builds an organization, a user and a patient from the same login
 * response and phonebook entry, and replaces any earlier context. The getters then read from that
 * context until clearSession drops it. The theme is stored separately and survives clearSession,
 * so it has to be set or replaced on its own.
 */
package com.brivitra.patientengagement.authentication.utilities;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessOrganization;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatient;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessUser;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Holds the single restricted access session (a token login outside the full MyChart session) and its theme.
 */
public final class RestrictedAccessSessionManager {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same two fields.
     */
    private static final RestrictedAccessSessionManager s_instance = new RestrictedAccessSessionManager();

    private RestrictedAccessPatientContext _patientContext;
    private IPETheme _theme;

    private RestrictedAccessSessionManager() {
    }

    public static RestrictedAccessSessionManager getInstance() {
        return s_instance;
    }

    /**
     * Creates the patient context for a successful restricted access login and keeps it as the current session.
     */
    public RestrictedAccessPatientContext createPatientContext(AuthenticateResponse response, IAuthenticationComponentAPI.IPhonebookEntry endpoint) {
        // Overwrites the previous context without touching the theme; the returned object is the
        // same one the later getters hand out.
        _patientContext = new RestrictedAccessPatientContext(new RestrictedAccessOrganization(response, endpoint),
                new RestrictedAccessUser(response, endpoint), new RestrictedAccessPatient(response, endpoint));
        return _patientContext;
    }

    public RestrictedAccessPatientContext getPatientContext() {
        return _patientContext;
    }

    public IPEOrganization getOrganization() {
        // Null before the first createPatientContext and after clearSession, so callers must
        // handle a null organization or patient.
        return _patientContext == null ? null : _patientContext.getOrganization();
    }

    public IPEPatient getPatient() {
        return _patientContext == null ? null : _patientContext.getPatient();
    }

    public IPETheme getTheme() {
        return _theme;
    }

    public void setTheme(IPETheme theme) {
        _theme = theme;
    }

    public void clearSession() {
        _patientContext = null;
    }
}
