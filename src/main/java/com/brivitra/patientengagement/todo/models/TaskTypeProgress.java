/*
 * Tracks completed and total counts for one content type and computes the completion ratio. The
 * type is stored as an int code and converted to Task.TaskDocType on read. Values come from Gson
 * or the doc-type constructor, and the object is parceled as three ints in field order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * For a given content type, progress value, a/b complete-of count (total count for all elements of a content type, and number completed)
 */
public class TaskTypeProgress implements Parcelable {
    @SerializedName("ContentType")
    private int contentType;
    @SerializedName("Complete")
    private int completeCount = 0;
    @SerializedName("Total")
    private int totalCount = 0;

    public TaskTypeProgress() {

    }
    /**
     * Narrows the doc type's long value to the int kept in contentType.
     */
    public TaskTypeProgress(Task.TaskDocType docType) {
        this.contentType = (int)docType.getLongValue();
        this.completeCount = 0;
        this.totalCount = 0;
    }

    public TaskTypeProgress(Parcel in) {
        contentType = in.readInt();
        completeCount = in.readInt();
        totalCount = in.readInt();
    }

    /**
     * Returns complete/total as a float; for example, 3 of 4 gives 0.75. With 0 of 0 it returns 0
     * instead of dividing, and with a nonzero complete count over a zero total it returns NaN.
     * Counts are not clamped, so 5 of 4 gives 1.25.
     */
    public float getProgress() {
        if (totalCount == 0 && completeCount == 0) {
            return 0.0f;
        } else if (totalCount == 0) {
            return Float.NaN;
        }
        return ((float)completeCount / (float)totalCount);
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public Task.TaskDocType getContentType() {
        return Task.TaskDocType.fromCategoryValue(contentType);
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the order the Parcel constructor reads: content type, then complete count, then
     * total count.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contentType);
        dest.writeInt(completeCount);
        dest.writeInt(totalCount);

    }

    public static final Creator<TaskTypeProgress> CREATOR = new Creator<TaskTypeProgress>() {
        public TaskTypeProgress createFromParcel(Parcel in) {
            return new TaskTypeProgress(in);
        }

        public TaskTypeProgress[] newArray(int size) {
            return new TaskTypeProgress[size];
        }
    };
}
