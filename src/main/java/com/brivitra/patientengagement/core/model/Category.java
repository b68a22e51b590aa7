/*
 * Carries one integer category value, filled from server JSON by Gson and passed between Android
 * components as a Parcelable.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A category value (an entry of a server category list), as sent by the server.
 */
public class Category implements Parcelable {

    /**
     * Lets Android rebuild Category objects from a Parcel through the protected constructor.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @SerializedName("Value")
    private int value;

    public Category() {
    }

    /**
     * Reads the single int writeToParcel writes; the two methods must stay in step if fields are
     * added.
     */
    protected Category(Parcel in) {
        value = in.readInt();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
