package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A patient context for a restricted access (token) login; it holds its own user, patient and organization
 * instead of looking them up in the ContextProvider.
 */
public class RestrictedAccessPatientContext extends PatientContext {
    private final RestrictedAccessOrganization _organization;
    private final RestrictedAccessUser _user;
    private final RestrictedAccessPatient _patient;

    public RestrictedAccessPatientContext(RestrictedAccessOrganization organization, RestrictedAccessUser user, RestrictedAccessPatient patient) {
        super(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
        _organization = organization;
        _user = user;
        _patient = patient;
    }

    @Override
    public IPEOrganization getOrganization() {
        return _organization;
    }

    @Override
    public IPEUser getUser() {
        return _user;
    }

    @Override
    public IPEPatient getPatient() {
        return _patient;
    }
}
