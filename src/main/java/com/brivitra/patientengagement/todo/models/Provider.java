/*
 * Holds a provider's ID, name and department. Data comes from JSON through Gson or from a Parcel.
 * The department is nested as its own Parcelable, so it is written and read after the two strings.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Provider implements Parcelable {

    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Department")
    private Department department;

    public Provider(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Uses Department's class loader so that its CREATOR can be found; a department written as
        // null reads back as null.
        department = in.readParcelable(Department.class.getClassLoader());
    }

    public Provider() {
    }

    public Department getDepartment() {
        return department;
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
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(department, flags);
    }
}
