/*
 * Groups three nested descriptions: relationship, PCP type and specialty, each parsed from JSON by
 * Gson under its own key. Parceling writes the three as nested Parcelables in that order, and the
 * Parcel constructor reads them back in the same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;

public class RoleInfo implements Parcelable {

    public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
        @Override
        public RoleInfo createFromParcel(Parcel in) {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(int size) {
            return new RoleInfo[size];
        }
    };

    @com.google.gson.annotations.SerializedName("Relationship")
    private Relationship relationship;

    @com.google.gson.annotations.SerializedName("PCPType")
    private PcpType pcpType;

    @com.google.gson.annotations.SerializedName("Specialty")
    private Specialty specialty;

    /**
     * Each nested read needs a class loader to locate the type's CREATOR; any of the three written
     * as null reads back as null.
     */
    public RoleInfo(Parcel in) {
        relationship = in.readParcelable(Relationship.class.getClassLoader());
        pcpType = in.readParcelable(PcpType.class.getClassLoader());
        specialty = in.readParcelable(Category.class.getClassLoader());
    }

    public RoleInfo() {

    }

    public PcpType getPcpType() {
        return pcpType;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public Specialty getSpecialty() {
        return specialty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags value i is passed unchanged to each nested write.
        parcel.writeParcelable(relationship, i);
        parcel.writeParcelable(pcpType, i);
        parcel.writeParcelable(specialty, i);
    }
}
