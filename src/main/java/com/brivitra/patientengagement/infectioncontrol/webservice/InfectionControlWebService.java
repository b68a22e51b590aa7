package com.brivitra.patientengagement.infectioncontrol.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.infectioncontrol.models.AdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidBarcodeResponse;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPdfResponse;
import com.brivitra.patientengagement.infectioncontrol.models.CovidWalletExportResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ExternalVaccineSyncResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ImmunizationRegistryResponse;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncOrganizationInfo;
import com.brivitra.patientengagement.infectioncontrol.models.ReconcileVaccinationResponse;
import com.brivitra.patientengagement.infectioncontrol.models.VaccineReconciliation;

import java.util.List;

public interface InfectionControlWebService
{
    /**
     * Get the Covid status
     *
     * @param platform           The platform for which this webservice was called.
     * @param loadExternal       Should load external tests and vaccines
     * @param latestVersion      Whether the client supports HTG sync
     * @param context            Patient context for which this call should be made
     *
     * @return task            web service
     */
    @WebRequest
    IWebService<InfectionControlStatus> getCovidStatus( @Context PatientContext context, @Parameter String platform, @Parameter boolean loadExternal, @Parameter boolean latestVersion);

    /**
     * Reconcile external covid vaccine data
     *
     * @param context             Patient context for which this call should be made
     *
     * @return task             web service
     */
    @WebRequest
    IWebService<ReconcileVaccinationResponse> reconcileCovidVaccination( @Context PatientContext context, @Parameter boolean isExternal, @Parameter String organizationId, @Parameter VaccineReconciliation reconciledVaccine, @Parameter boolean reloadCovidStatus, @Parameter List<AdministeredVaccine> oldAdministeredVaccines);

    /**
     * Query the immunization registry
     *
     * @param context            Patient context for which this call should be made
     *
     * @return task            web service
     */
    @WebRequest
    IWebService<ImmunizationRegistryResponse> queryImmunizationRegistry( @Context PatientContext context, @Parameter boolean dismissQueryBanner);

    /**
     * Get the COVID pdf
     *
     * @param context      Patient context for which this call should be made
     *
     * @return task      web service
     */
    @WebRequest
    IWebService<CovidPdfResponse> getCovidPdf( @Context PatientContext context, @Parameter boolean isExternal, @Parameter String organizationId);

     /**
     * Update Covid quick access options
     *
     * @param context            Patient context for which this call should be made
     *
     * @return task            web service
     */
    @WebRequest
    IWebService<Void> updateCovidDisplayOptions( @Context PatientContext context, @Parameter boolean hideCovidQuickAccess);

     /**
     * Query and sync external vaccines
     *
     * @param context            Patient context for which this call should be made
     *
     * @return task            web service
     */
    @WebRequest
    IWebService<ExternalVaccineSyncResponse> queryAndSyncExternalCovidVaccines( @Context PatientContext context, @Parameter boolean dismissQueryBanner, @Parameter boolean updateShouldIncludeHtgSync, @Parameter boolean updateShouldIncludeRegistryQuery, @Parameter boolean isProcessKickOff, @Parameter List<QueryAndSyncOrganizationInfo> organizations, @Parameter boolean hasVaccineSyncDisabledOrganizations);

     /**
     * Get the COVID wallet export
     *
     * @param context            Patient context for which this call should be made
     *
     * @return task            web service
     */
    @WebRequest
    IWebService<CovidWalletExportResponse> getCovidWalletExport( @Context PatientContext context, @Parameter boolean isVaccineExternal, @Parameter String vaccineOrganizationId, @Parameter boolean isTestResultExternal, @Parameter String testResultsOrganizationId);

     /**
     * Get Immunization Barcode
     *
     * @param context            Patient context for which this call should be made
     *
     * @return task            web service
     */
    @WebRequest
    IWebService<CovidBarcodeResponse> getCovidBarcode( @Context PatientContext context, @Parameter boolean shouldGenerateBarcodes, @Parameter boolean isVaccineExternal, @Parameter String vaccineOrganizationId, @Parameter boolean isTestResultExternal, @Parameter String testResultsOrganizationId);

}
