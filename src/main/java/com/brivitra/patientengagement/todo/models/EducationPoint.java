/*
 * Holds an education point's link and the patient's answer to it as Gson reads them, and carries
 * both between Android components as a Parcelable, with the answer sent as its enum ordinal.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The education point a To Do task links to, with the patient's answer to it.
 */
public class EducationPoint implements Parcelable {

    /* The patient's answer to an education point */
    public enum EducationPointStatus {
        /**
         * Gson maps the Status values "0", "1" and "2" to these constants.
         */
        @SerializedName("0")
        GENERIC,
        @SerializedName("1")
        UNDERSTAND,
        @SerializedName("2")
        QUESTIONS
    }

    @SerializedName("Link")
    private String link;

    @SerializedName("Status")
    private EducationPointStatus status;

    protected EducationPoint(Parcel in) {
        link = in.readString();
        int ordinal = in.readInt();
        // A negative ordinal stands for a null status, which is written as -1. Any other value
        // indexes values(), so reordering the constants changes what a parcel decodes to.
        status = ordinal < 0 ? null : EducationPointStatus.values()[ordinal];
    }

    public String getLink() {
        return link;
    }

    public EducationPointStatus getStatus() {
        // Callers never get null here, because a missing answer reads as GENERIC.
        return status == null ? EducationPointStatus.GENERIC : status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeInt(status == null ? -1 : status.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EducationPoint> CREATOR = new Creator<EducationPoint>() {
        @Override
        public EducationPoint createFromParcel(Parcel in) {
            return new EducationPoint(in);
        }

        @Override
        public EducationPoint[] newArray(int size) {
            return new EducationPoint[size];
        }
    };
}
