/*
 * Holds a reminder time-of-day group's ID and name as Gson reads them, and passes them between
 * Android components as a Parcelable. Two groups count as equal when their IDs match, whatever
 * their names.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The time-of-day group (bucket) a To Do task is reminded in, such as morning or evening.
 */
public class NotificationGroup implements Parcelable {

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    protected NotificationGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationGroup)) return false;
        // Equality rests on id alone, so groups from separate responses with the same id compare
        // as one group, and two null ids are equal.
        return Objects.equals(id, ((NotificationGroup) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, which keeps it consistent with equals. A null id hashes to 0.
        return Objects.hashCode(id);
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

    public static final Creator<NotificationGroup> CREATOR = new Creator<NotificationGroup>() {
        @Override
        public NotificationGroup createFromParcel(Parcel in) {
            return new NotificationGroup(in);
        }

        @Override
        public NotificationGroup[] newArray(int size) {
            return new NotificationGroup[size];
        }
    };
}
