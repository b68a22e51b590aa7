/*
 * Models a Task that the patient created, adding a repeat schedule (FrequencyInfo) and the next
 * due date. Every constructor ends with the inherited patientCreated flag true: the two plain ones
 * set it directly, and the Parcel one gets it back from Task's boolean flags. Parcel data holds
 * Task's fields first, then the date, then the schedule, and clone relies on that layout.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

import com.brivitra.patientengagement.todo.utilities.TaskUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PatientCreatedTask extends Task implements Cloneable {

    public static final Creator<PatientCreatedTask> CREATOR = new Creator<PatientCreatedTask>() {
        @Override
        public PatientCreatedTask createFromParcel(Parcel in) {
            return new PatientCreatedTask(in);
        }

        @Override
        public PatientCreatedTask[] newArray(int size) {
            return new PatientCreatedTask[size];
        }
    };
    @SerializedName("FrequencyInfo")
    private FrequencyInfo frequencyInfo;
    @SerializedName("NextDueInstance")
    private Date nextDueInstance;

    public PatientCreatedTask() {
        super();
        // Set after super() because Task's field initializer has already made it false.
        patientCreated = true;
    }

    public PatientCreatedTask(FrequencyInfo frequencyInfo) {
        super();
        setFrequencyInfo(frequencyInfo);
        patientCreated = true;
    }

    public PatientCreatedTask(Parcel in) {
        super(in);
        // Must follow super(in) so that these reads start where Task's fields end.
        nextDueInstance = TaskUtils.readDate(in);
        frequencyInfo = in.readParcelable(FrequencyInfo.class.getClassLoader());
    }

    public FrequencyInfo getFrequencyInfo() {
        return frequencyInfo;
    }

    public Date getNextDueInstance() {
        return nextDueInstance;
    }

    public boolean isSingleOccurrence() {
        // True only for exactly one occurrence; 0 or 2 both give false.
        return getOccurrences() == 1;
    }

    public void setFrequencyInfo(FrequencyInfo frequencyInfo) {
        this.frequencyInfo = frequencyInfo;
    }

    @Override
    public PatientCreatedTask clone() {
        // Copies by writing this object into a pooled Parcel, rewinding to position 0 so the read
        // starts at the first byte, and reading a fresh instance back, so nested Parcelable fields
        // are rebuilt rather than shared. The Parcel is recycled after the read and must not be
        // used again.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PatientCreatedTask clone = PatientCreatedTask.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return clone;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        TaskUtils.writeDate(parcel,nextDueInstance);
        parcel.writeParcelable(frequencyInfo, flags);
    }
}
