/*
 * Gson-mapped response for the COVID-19 record PDF, carrying the document's VaccinePdfInfo and its
 * Base64 content. It also has a factory for the web service call that fetches the PDF for one
 * organization.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response to the request for the patient's COVID-19 record PDF: the state of the document and, once generated,
 * its content (base64).
 */
public class CovidPdfResponse implements Serializable {
    @SerializedName("VaccinePdfInfo")
    private VaccinePdfInfo vaccinePdfInfo;

    @SerializedName("PdfData")
    private String pdfData;

    public VaccinePdfInfo getVaccinePdfInfo() {
        return vaccinePdfInfo;
    }

    public String getPdfData() {
        return pdfData;
    }

    public static WebService<CovidPdfResponse> createPdfRequest(PatientContext patientContext, boolean isExternal, String organizationId) {
        // Unlike the barcode and wallet requests, only one external flag and one organization id
        // are sent. The provider's result is cast unchecked.
        return (WebService<CovidPdfResponse>) InfectionControlWebServiceProvider.getInstance().getCovidPdf(patientContext, isExternal, organizationId);
    }
}
