/*
 * Extends the base organization model with a flag for whether that organization has unreconciled
 * vaccinations, and carries the flag through Gson and through Parcel. InfectionControlStatus lists
 * these objects as its vaccine sync enabled organizations.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Model for Organization information.
 */
public class QueryAndSyncOrganizationInfo extends PEOrganizationInfo {

    @SerializedName("HasUnreconciledVaccinations")
    private boolean hasUnreconciledVaccinations;

    /**
     * Must read in the order writeToParcel writes: the base fields first, then the flag as an int,
     * where any nonzero value means true.
     */
    protected QueryAndSyncOrganizationInfo(Parcel in) {
        super(in);
        hasUnreconciledVaccinations = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Writes 1 or 0 after the base fields, matching the read order of the Parcel constructor.
        parcel.writeInt(hasUnreconciledVaccinations ? 1 : 0);
    }

    /**
     * Rebuilds this subclass from a Parcel through the protected constructor, so the flag is
     * restored along with the base fields.
     */
    public static final Parcelable.Creator<QueryAndSyncOrganizationInfo> CREATOR = new Parcelable.Creator<QueryAndSyncOrganizationInfo>() {

        @Override
        public QueryAndSyncOrganizationInfo createFromParcel(Parcel in) {
            return new QueryAndSyncOrganizationInfo(in);
        }

        @Override
        public QueryAndSyncOrganizationInfo[] newArray(int size) {
            return new QueryAndSyncOrganizationInfo[size];
        }

    };

    public boolean hasUnreconciledVaccinations() {
        return hasUnreconciledVaccinations;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
