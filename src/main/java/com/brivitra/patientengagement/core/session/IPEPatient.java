package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.List;

/**
 * Represents the Patient that is retrieved from the server upon authentication and allows
 * access to the patient data in web service calls.
 */
public interface IPEPatient extends IPEPerson {
    /**
     * Retrieves if the patient is currently admitted or not.
     *
     * @return  True if the patient is currently admitted, false if not.
     */
    boolean isAdmitted();

    /**
     * Retrieves if the patient is currently in ED or not.
     *
     * @return  True if the patient is currently in the ED, false if not.
     */
    boolean isInED();

    /**
     * Retrieves the Now context identifier of the patient.
     *
     * @return the Now context identifier.
     */
    String getNowContextId();

    /**
     * Sets the Now context identifier for the patient.
     *
     * @param nowContextId the Now context identifier.
     */
    void setNowContextId(String nowContextId);

    /**
     * Retrieves a list of alerts meant for the patient.
     *
     * @return A {@link List<IPEAlert>}
     */
    List<? extends IPEAlert> getAlerts();

    /**
     * Retrieves the WPRID for the Patient
     *
     * @return The Patient WPRID
     */
    String getWPRID();

    /**
     * Checks if the patient has a security point
     *
     * @param securityPointName  The name of the security point to check
     *
     * @return  True if the security point exists, false if not.
     */
    boolean hasSecurityPoint(String securityPointName);

    /**
     * Get an identification token of the given type for the patient.
     * 
     * @param tokenType The type of token for the patient
     * 
     * @return The token for the patient
     */
    default String getToken(TokenType tokenType) {
        // The default returns null for every token type, so implementations without tokens need
        // not override this and callers must handle null. ContextProvider matches patients by
        // getIdentifier from IPEPerson, never by WPRID or token.
        return null;
    }
}
