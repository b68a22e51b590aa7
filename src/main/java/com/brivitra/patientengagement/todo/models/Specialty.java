/*
 * Holds a specialty's value, name and abbreviation as strings taken from JSON by Gson, and moves
 * them through a Parcel in that same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Specialty implements Parcelable {

    public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            return new Specialty(in);
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };

    @SerializedName("Value")
    private String value;
    @SerializedName("Name")
    private String name;
    @SerializedName("Abbreviation")
    private String abbreviation;

    public Specialty() {
    }

    /**
     * Reads the three strings in write order; only the name has a getter, but value and
     * abbreviation still travel so that a round trip keeps them.
     */
    public Specialty(Parcel in) {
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(name);
        dest.writeString(abbreviation);
    }
}
