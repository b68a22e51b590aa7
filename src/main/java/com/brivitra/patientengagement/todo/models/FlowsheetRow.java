/*
 * Holds a flowsheet row's ID and name, which Gson reads from "ID" and "Name", and passes them
 * between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A flowsheet row a To Do task asks the patient to record.
 */
public class FlowsheetRow implements Parcelable {

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    public FlowsheetRow() {
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them. Either string may be null
     * and still round-trips.
     */
    protected FlowsheetRow(Parcel in) {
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

    public static final Creator<FlowsheetRow> CREATOR = new Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow(in);
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };
}
