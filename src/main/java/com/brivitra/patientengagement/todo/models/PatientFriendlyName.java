/*
 * Holds a caption, its caption type and display text as three strings, parsed from JSON by Gson or
 * passed through a Parcel in a fixed order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientFriendlyName implements Parcelable {

    public static final Creator<PatientFriendlyName> CREATOR = new Creator<PatientFriendlyName>() {
        @Override
        public PatientFriendlyName createFromParcel(Parcel in) {
            return new PatientFriendlyName(in);
        }

        @Override
        public PatientFriendlyName[] newArray(int size) {
            return new PatientFriendlyName[size];
        }
    };

    @SerializedName("Caption")
    private String caption;

    @SerializedName("CaptionType")
    private String captionType;

    @SerializedName("Text")
    private String text;

    /**
     * Reads caption, caption type and text in the same order writeToParcel writes them; a string
     * that was null when written comes back null.
     */
    public PatientFriendlyName(Parcel input) {
        caption = input.readString();
        captionType = input.readString();
        text = input.readString();
    }

    /**
     * Leaves all three fields null; Gson can fill them from the matching keys.
     */
    public PatientFriendlyName() {
    }

    public String getCaptionType() {
        return captionType;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The caption has no getter, but it is still written so that a round trip keeps it.
        dest.writeString(caption);
        dest.writeString(captionType);
        dest.writeString(text);
    }
}
