package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** TaskCompletionInfo contains values related to the completion of a particular task.
 * Ex: when the task was marked, the earliest allowed completion time.
 *
 */
public class TaskCompletionInfo {

    @SerializedName("CanMarkAsComplete")
    private boolean canMarkAsComplete;

    @SerializedName("EarliestCompletionDateISO")
    private Date earliestCompletionInstantUtc;

    @SerializedName("EnteredDateISO")
    private Date enteredInstantUtc;

    @SerializedName("IsUpdatePending")
    private boolean isUpdatePending;

    /**
     * Package-private, so code outside this package cannot construct it. With no setters, values
     * are the deserialized ones or the defaults false and null.
     */
    TaskCompletionInfo(){}

    public boolean getCanMarkAsComplete() {
        return canMarkAsComplete;
    }

    /**
     * Returns the EnteredDateISO value; null when it was absent.
     */
    public Date getEnteredDate() {
        return enteredInstantUtc;
    }

    public boolean getUpdatePending() {
        return isUpdatePending;
    }
}
