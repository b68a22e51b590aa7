/*
 * Holds the reason the patient gave for an E-Visit, set by the constructor or by Gson from
 * "ReasonForVisit", and carries it between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The E-Visit behind an appointment: what the patient asked about.
 */
public class EVisit implements Parcelable {

    @SerializedName("ReasonForVisit")
    private String reasonForVisit;

    public EVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }

    /**
     * Restores the one string writeToParcel wrote. Parcel strings may be null, so a missing reason
     * comes back as null.
     */
    protected EVisit(Parcel in) {
        reasonForVisit = in.readString();
    }

    public String getReasonForVisit() {
        return reasonForVisit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reasonForVisit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EVisit> CREATOR = new Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel in) {
            return new EVisit(in);
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };
}
