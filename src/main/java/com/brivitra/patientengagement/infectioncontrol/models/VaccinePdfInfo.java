/*
 * Gson-mapped id and generation status of the vaccine PDF document. The field initializers give an
 * empty id and DocumentNotGenerated when those keys are absent from the JSON.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class to hold the PDF related info
 */
public class VaccinePdfInfo implements Serializable {
    @SerializedName("DocumentID")
    private String documentId = "";

    /**
     * Ends up null despite the default if the JSON value matches no constant.
     */
    @SerializedName("DocumentStatus")
    private CovidPDFDocumentStatus documentStatus = CovidPDFDocumentStatus.DocumentNotGenerated;

    public String getDocumentId() {
        return documentId;
    }

    public CovidPDFDocumentStatus getDocumentStatus() {
        return documentStatus;
    }
}
