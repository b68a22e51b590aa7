package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Represents the PEEncounter that contains all information relating to an encounter.
 */
public interface IPEEncounter {
    /**
     * Retrieves the identifier for the encounter.
     *
     * @return Encounter identifier.
     */
    String getIdentifier();

    /**
     * Retrieves the secondary identifier (CSN) for the encounter.
     *
     * @return Secondary encounter identifier (CSN).
     */
    String getSecondaryIdentifier();

    /**
     * Retrieves the display name for the encounter.
     *
     * @return Encounter display name.
     */
    String getDisplayName();

    /**
     * Retrieves the web service url for a specific REST url type.
     *
     * @param urlType  The endpoint that is to be accessed.
     *
     * @return  The service endpoint URL.
     */
    String getWebServiceUrl(UrlType urlType);

    /**
     * Gets the alerts that are associated with the encounter, for the given Patient.
     *
     * @param patient Patient that alerts are for.
     *
     * @return Alerts associated with the encounter.
     */
    List<IPEEncounterAlert> getAlerts(IPEPatient patient);
}
