/*
 * Holds a repeat frequency's ID and its description text, which Gson reads from "FrequencyID" and
 * "Description", and passes both between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * How often a patient-created To Do task repeats.
 */
public class FrequencyInfo implements Parcelable {

    @SerializedName("FrequencyID")
    private String frequencyId;

    @SerializedName("Description")
    private String description;

    public FrequencyInfo() {
    }

    /**
     * Reads frequencyId and then description, the order writeToParcel writes them in. If only one
     * side were reordered, the ID and description would swap.
     */
    protected FrequencyInfo(Parcel in) {
        frequencyId = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(frequencyId);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrequencyInfo> CREATOR = new Creator<FrequencyInfo>() {
        @Override
        public FrequencyInfo createFromParcel(Parcel in) {
            return new FrequencyInfo(in);
        }

        @Override
        public FrequencyInfo[] newArray(int size) {
            return new FrequencyInfo[size];
        }
    };
}
