/*
 * Holds an organization's ID, name and external flag. It can be filled from JSON by Gson, copied
 * from an IOrganizationInfo, or rebuilt from a Parcel. The Parcel constructor reads the ID, then
 * the name, then the flag, in exactly the order writeToParcel writes them, so the two methods must
 * change together.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

public class OrganizationInfo implements Parcelable {
    /**
     * Android's factory for rebuilding instances and arrays from a Parcel; each createFromParcel
     * call delegates to the Parcel constructor.
     */
    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
    @SerializedName("OrganizationID")
    private String organizationId;
    @SerializedName("OrganizationName")
    private String organizationName;
    @SerializedName("IsExternal")
    private boolean external;

    public OrganizationInfo() {
    }

    public OrganizationInfo(IOrganizationInfo info) {
        external = info.isExternal();
        organizationName = info.getOrganizationName();
        organizationId = info.getOrganizationID();
    }

    public OrganizationInfo(Parcel in) {
        // The flag travels as a one-element boolean array, so it is read into a scratch array of
        // length 1 and its first slot is taken.
        boolean[] externalArray = new boolean[1];
        organizationId = in.readString();
        organizationName = in.readString();
        in.readBooleanArray(externalArray);
        external = externalArray[0];
    }

    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * Boxes the primitive field, so this never returns null; an instance made with the no-argument
     * constructor and never filled reports false.
     */
    public Boolean isExternal() {
        return external;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The name has no getter, but it is still written so that a round trip keeps it.
        parcel.writeString(organizationId);
        parcel.writeString(organizationName);
        parcel.writeBooleanArray(new boolean[] {external});
    }
}
