package com.brivitra.patientengagement.education.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the patient has read an education point.
 */
public enum EducationStatusEnum {
    @SerializedName("0")
    Unread,
    @SerializedName("1")
    Done
}
