/*
 * Holds a medication's ID and name as Gson reads them from "ID" and "Name", and passes both
 * between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The medication a To Do task reminds the patient to take.
 */
public class Medication implements Parcelable {

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    public Medication() {
    }

    /**
     * Reads in the order writeToParcel writes: the ID string first, then the name string. Each may
     * be null.
     */
    protected Medication(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Medication> CREATOR = new Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };
}
