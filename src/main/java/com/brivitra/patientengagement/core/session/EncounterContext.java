package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

/**
 * EncounterContext
 *
 * This class represents a full set of core Workshare Context information. It holds a record
 * of the {@link IPEEncounter} Id for which context exists.
 */

abstract public class EncounterContext extends PatientContext {

    /**
     * Package-private, so BedsideContext.equals and isSameEncounter can read it directly.
     */
    String encounterIdentifier;

    EncounterContext() {
    }

    EncounterContext(String organizationId, String callerWprId, String patienetId, String encounterIdentifier) {
        super(organizationId, callerWprId, patienetId);
        this.encounterIdentifier = encounterIdentifier;
    }

    EncounterContext(Parcel source) {
        super(source);
        // This is read after the superclass fields because writeToParcel writes it last. Changing
        // either order scrambles unparcelled contexts.
        encounterIdentifier = source.readString();
    }

    /**
     * Retrieve the {@link IPEEncounter} object that this object references.
     *
     * @return An encounter if one exists in the session
     */
    public IPEEncounter getEncounter() {
        // The encounter is resolved through the provider on each call. It is null if any level is
        // missing or the provider has been cleared.
        IPEOrganization organization = getOrganization();
        IPEUser user = getUser();
        IPEPatient patient = getPatient();

        if (organization != null &&
                user != null &&
                patient != null) {
            return ContextProvider.getInstance().findEncounter(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier(), encounterIdentifier);
        }

        return null;
    }

    @Override
    public int hashCode() {
        // The hash depends on provider state. It uses the resolved encounter's secondary
        // identifier if non-empty, otherwise its primary identifier, otherwise an empty string.
        String encounterId = "";
        if (getEncounter() != null) {
            if (!StringUtils.isNullOrEmpty(getEncounter().getSecondaryIdentifier())) {
                encounterId = getEncounter().getSecondaryIdentifier();
            } else if (!StringUtils.isNullOrEmpty(getEncounter().getIdentifier())) {
                encounterId = getEncounter().getIdentifier();
            }
        }
        return Objects.hash(_userIdentifier, _orgIdentifier, _patientIdentifier, encounterId);
    }

    /**
     * This method checks to see if the same encounter exists for two {@link EncounterContext}
     * objects.
     *
     * @param other The encounter context we are comparing against
     *
     * @return True if the encounters are the same, false if they are not
     */
    public boolean isSameEncounter(EncounterContext other) {

        if (other == null) {
            return false;
        }

        // Unlike equals, this ignores the runtime class and compares the stored encounter
        // identifier, not the secondary one.
        return isSamePatient(other)
                && StringUtils.areEqual(other.encounterIdentifier, this.encounterIdentifier);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.encounterIdentifier);
    }
}
