/*
 * Holds a relationship's value, name and abbreviation as strings, mapped from JSON by Gson and
 * carried through a Parcel in the order value, name, abbreviation.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Relationship implements Parcelable {

    public static final Creator<Relationship> CREATOR = new Creator<Relationship>() {
        @Override
        public Relationship createFromParcel(Parcel in) {
            return new Relationship(in);
        }

        @Override
        public Relationship[] newArray(int size) {
            return new Relationship[size];
        }
    };

    @SerializedName("Value")
    private String value;
    @SerializedName("Name")
    private String name;
    @SerializedName("Abbreviation")
    private String abbreviation;

    public Relationship() {
    }

    /**
     * Read order must match writeToParcel, because all three fields are strings and swapping two
     * reads would silently put, for example, the name into value.
     */
    public Relationship(Parcel in) {
        value = in.readString();
        name = in.readString();
        abbreviation = in.readString();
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
        parcel.writeString(value);
        parcel.writeString(name);
        parcel.writeString(abbreviation);
    }
}
