/*
 * Unwraps the PatientEducationList object of a title-list response into a title collection.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class EducationTitleListResponse {
    @SerializedName("PatientEducationList")
    private EducationTitleCollection titleCollection;

    public EducationTitleCollection getTitleCollection() {
        return titleCollection;
    }
}
