/*
 * Holds a PcpType's general label, name and value as three strings, read from JSON by Gson or
 * carried through a Parcel in a fixed order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PcpType implements Parcelable {

    public static final Creator<PcpType> CREATOR = new Creator<PcpType>() {
        @Override
        public PcpType createFromParcel(Parcel in) {
            return new PcpType(in);
        }

        @Override
        public PcpType[] newArray(int size) {
            return new PcpType[size];
        }
    };
    @SerializedName("PCPGeneral")
    private String pcpGeneral = "";
    @SerializedName("Name")
    private String name = "";
    @SerializedName("Value")
    private String value = "";

    public PcpType() {
    }

    /**
     * Overwrites the empty defaults with the written values in write order; a value written as
     * null stays null here.
     */
    public PcpType(Parcel in) {
        pcpGeneral = in.readString();
        name = in.readString();
        value = in.readString();
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pcpGeneral);
        parcel.writeString(name);
        parcel.writeString(value);
    }
}
