/*
 * Wraps a visit type's name, filled by Gson from the Name key or read back from a Parcel, and
 * written to a Parcel as a single string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Visit Type Contains the name of the visit type
 *
 */
public class VisitType implements Parcelable {
    @SerializedName("Name")
    private String name;

    // Parcelable
    public VisitType() {
        // Starts as an empty string, so getName on an instance built here returns a non-null
        // value.
        name = "";
    }
    public VisitType(Parcel visitTypeParcel) {
        // Mirrors writeToParcel, which writes only the name string.
        name = visitTypeParcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel visitTypeParcel, int flags) {
        visitTypeParcel.writeString(name);
    }
    public static final Creator<VisitType> CREATOR = new Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel visitTypeParcel) {
            return new VisitType(visitTypeParcel);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };

    /* Getters - Class Properties */
    public String getName() {
        return name;
    }
}
