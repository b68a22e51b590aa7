/*
 * Pairs one status value with the time it was entered, as read from the StatusList array;
 * EducationElement treats the last entry in its list as the current status.
 */
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EducationStatusEntry {
    @SerializedName("Status")
    private EducationStatusEnum status;
    @SerializedName("EnteredAt")
    private Date enteredAt;

    public EducationStatusEntry(EducationStatusEnum status, Date enteredAt) {
        this.status = status;
        this.enteredAt = enteredAt;
    }

    public EducationStatusEnum getStatus() {
        return status;
    }
}
