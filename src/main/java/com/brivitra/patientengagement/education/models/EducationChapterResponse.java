package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * Models the interface response that includes a chapter (tree of education elements)
 */
public class EducationChapterResponse {
    /**
     * Gson fills this from the "PatientEducationList" field of the response.
     */
    @SerializedName("PatientEducationList")
    private EducationChapter chapter;

    public EducationChapter getChapter() {
        return chapter;
    }
}
