package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;
import java.util.Objects;

/**
 * PatientContext
 *
 * This class represents a full set of core Workshare Context information. It holds a record
 * of the {@link IPEPatient} Id for which context exists.
 */

public class PatientContext extends UserContext {

    public static final Parcelable.Creator<PatientContext>
            CREATOR = new Parcelable.Creator<PatientContext>() {

        @Override
        public PatientContext createFromParcel(Parcel source) {
            return new PatientContext(source);
        }

        @Override
        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };

    String _patientIdentifier;

    PatientContext() {
    }

    protected PatientContext(String organizationId, String userId, String patientId) {
        super(organizationId, userId);
        this._patientIdentifier = patientId;
    }

    PatientContext(Parcel source) {
        super(source);
        // The patient identifier is read after the superclass fields, mirroring writeToParcel.
        this._patientIdentifier = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this._patientIdentifier);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Only an exact PatientContext matches, so a BedsideContext with the same three ids is not
        // equal; use isSamePatient to compare across classes.
        if (obj.getClass().equals(PatientContext.class)) {
            return isSamePatient((PatientContext) obj);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three identifiers that equals compares, and never touches the
        // provider.
        return Objects.hash(_userIdentifier, _orgIdentifier, _patientIdentifier);
    }

    /**
     * This method will search the provider for the associated patient given the patient identifier
     * associated with the context, within the organization and user of the context.
     *
     * @return The {@link IPEPatient} corresponding with the identifier associated with
     * the context.
     */
    public IPEPatient getPatient() {
        IPEOrganization organization = getOrganization();
        IPEPerson user = getUser();

        if (organization != null &&
                user != null) {
            // The patient is found only within the stored patient list of the resolved user in the
            // resolved organization.
            return ContextProvider.getInstance().findPatient(organization.getIdentifier(), user.getIdentifier(), this._patientIdentifier);
        }

        return null;
    }

    /**
     * This method will search the provider for the {@link IPEEncounter} objects associated with
     * the {@link IPEPatient} of the context.
     *
     * @return The {@link List< IPEEncounter >} corresponding with the patient identifier associated
     * with the context.
     */
    public List<IPEEncounter> getEncounters() {
        // The encounter list is the stored list itself, or null when no encounters were set for
        // this patient.
        IPEOrganization organization = getOrganization();
        IPEUser user = getUser();
        IPEPatient patient = getPatient();

        if (organization != null &&
                user != null &&
                patient != null) {
            return ContextProvider.getInstance()
                    .findEncounters(organization, user, patient);
        }

        return null;
    }

    /**
     * This method checks to see if the same patient exists for two {@link PatientContext}
     * objects.
     *
     * @param context The patient context we are comparing against
     *
     * @return True if the patients are the same, false if they are not
     */
    public boolean isSamePatient(PatientContext context) {

        if (context == null) {
            return false;
        }

        return StringUtils.areEqual(context._userIdentifier, this._userIdentifier)
                && StringUtils.areEqual(context._orgIdentifier, this._orgIdentifier)
                && StringUtils.areEqual(context._patientIdentifier, this._patientIdentifier);
    }

    /**
     * Determines whether this context represents the current user acting as an authorized
     * proxy for another patient
     * @return  True if the context represents a proxy user.  False otherwise
     */
    public boolean isPatientProxy() {
        // Returns true when the user or the user's own patient can't be resolved. Otherwise the
        // two patients are compared by reference, not identifier, so they must be the same
        // instance held by the provider.
        if (getUser() == null) {
            return true;
        }

        if (getUser().getPatient() == null) {
            return true;
        }

        return getUser().getPatient() != getPatient();
    }

}
