/*
 * Carries a title key and a status string that Gson writes as TitleKey and Status; the class
 * exposes no getters.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class EducationTitleStatus {
    @SerializedName("Status")
    private String status;
    @SerializedName("TitleKey")
    private String titleKey;

    public EducationTitleStatus(String titleKey, String status){
        this.titleKey = titleKey;
        this.status = status;
    }
}
