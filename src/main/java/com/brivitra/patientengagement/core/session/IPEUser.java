package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * Represents the authenticated user (the account that logged in), who may act for one or
 * more {@link IPEPatient patients}.
 */
public interface IPEUser extends IPEPerson {

    /**
     * @return The patient record of the user, or null if the user is not a patient.
     */
    IPEPatient getPatient();

    String getToken(TokenType tokenType);

    void setToken(String token, TokenType tokenType);

    String getAppID();

    String getDeviceID();

    String getLocaleString();

    String getUsername();

    /**
     * @return True if the user's session has timed out.
     */
    boolean isTimeout();

    boolean hasSecurityPoint(String securityPoint);

    /**
     * @return True if the user may only access their own account.
     */
    boolean isRestrictedToProxySubjectAccess();
}
