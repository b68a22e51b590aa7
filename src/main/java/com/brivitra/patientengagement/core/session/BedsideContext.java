package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * BedsideContext
 *
 * This class represents a full set of core Workshare Context information for non-patient proxy
 * workflows. It holds onto a record of the currently authenticated user Id, a Patient Id for
 * which they have proxy, and an encounter identifier for which the proxy exists.
 */

public class BedsideContext extends EncounterContext {

    /**
     * Parcelable needs a CREATOR on each concrete class; this one rebuilds the object through the
     * Parcel constructor below.
     */
    public static final Parcelable.Creator<BedsideContext>
            CREATOR = new Parcelable.Creator<BedsideContext>() {

        @Override
        public BedsideContext createFromParcel(Parcel source) {
            return new BedsideContext(source);
        }

        @Override
        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };

    BedsideContext() {
    }

    BedsideContext(String organizationId, String callerWprId, String subjectWprId, String encounterIdentifier) {
        super(organizationId, callerWprId, subjectWprId, encounterIdentifier);
    }

    /**
     * The superclasses read their fields first, then EncounterContext reads the encounter id, in
     * the same order writeToParcel writes them.
     */
    BedsideContext(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        // Only an exact BedsideContext matches, so a PatientContext or a subclass with the same
        // ids is never equal; all four identifiers must match.
        if (obj.getClass().equals(BedsideContext.class)) {
            BedsideContext other = (BedsideContext) obj;
            return
                    StringUtils.areEqual(other._userIdentifier, this._userIdentifier)
                            && StringUtils.areEqual(other._orgIdentifier, this._orgIdentifier)
                            && StringUtils.areEqual(other._patientIdentifier, this._patientIdentifier)
                            && StringUtils.areEqual(other.encounterIdentifier, this.encounterIdentifier);
        }

        return false;
    }
}
