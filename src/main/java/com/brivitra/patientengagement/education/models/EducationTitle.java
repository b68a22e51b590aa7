/*
 * Holds a title's summary as deserialized from the title list: its id, name, assignment and
 * completion times, and a completion flag, plus a locally set sort index.
 */
package com.brivitra.patientengagement.education.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class EducationTitle {
    @SerializedName("ElementId")
    private String elementId = "";

    @SerializedName("DisplayName")
    private String displayName = "";

    @SerializedName("TitleAssignedAt")
    private Date assignedAt;

    @SerializedName("IsTitleComplete")
    private boolean titleComplete;

    @SerializedName("TitleCompletedAt")
    private Date completedAt;

    /**
     * Starts at -1 until setSortIndex assigns a position.
     */
    private int sortIndex = -1;

    /**
     * Returns the completion time only when the title is complete and that time is set; otherwise
     * it returns the assigned time, which may be null.
     */
    @Nullable
    public Date getDisplayDate() {
        if (isTitleComplete() && getCompletedAt() != null) {
            return getCompletedAt();
        } else {
            return getAssignedAt();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getElementId() {
        return elementId;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public Date getAssignedAt() {
        return assignedAt;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public boolean isTitleComplete() {
        return titleComplete;
    }

    /**
     * Marking a title complete stamps the current time as completedAt; clearing the flag drops
     * that time, so getDisplayDate falls back to assignedAt.
     */
    public void setTitleComplete(boolean isComplete) {
        this.titleComplete = isComplete;

        if (isComplete) {
            completedAt = Calendar.getInstance().getTime();
        } else {
            completedAt = null;
        }
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
