/*
 * Gson-mapped response of the wallet export request, holding the SMART Health Card as one string.
 * Its factory builds that request from separate external flags and organization ids for the
 * vaccination records and the test result records.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;
import com.google.gson.annotations.SerializedName;

/**
 * Response to the wallet export request: the SMART Health Card of the chosen records.
 */
public class CovidWalletExportResponse {
    @SerializedName("HealthCard")
    private String healthCard;

    public String getHealthCard() {
        return healthCard;
    }

    public static WebService<CovidWalletExportResponse> createWalletExportRequest(PatientContext patientContext, boolean isVaccineExternal, String vaccineOrganizationId,
                                                                                   boolean isTestResultExternal, String testResultsOrganizationId) {
        // The provider's result is cast unchecked to this response type, and the arguments pass
        // through in the same order.
        return (WebService<CovidWalletExportResponse>) InfectionControlWebServiceProvider.getInstance().getCovidWalletExport(patientContext, isVaccineExternal, vaccineOrganizationId,
                isTestResultExternal, testResultsOrganizationId);
    }
}
