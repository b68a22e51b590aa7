/*
 * Gson-mapped snapshot of a patient's infection control state: screening result and history,
 * vaccine doses and reconciliation, testing status, health card and PDF availability, and
 * organization details. fetchStatus builds the request that CovidStatusViewModel runs. When that
 * request completes, the view model attaches the request's organizations through
 * setOrganizationInfoList. Some getters substitute defaults for missing enum values, string dates
 * are parsed each time they are read, and three helpers scan the administered vaccine list.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Model for infection control status info.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class InfectionControlStatus implements Serializable {
    // Exposed through isMoreResultsAvailable rather than a getter named after the field.
    @SerializedName("HasMoreResults")
    private boolean hasMoreResults;

    @SerializedName("ShouldDeemphasizeMostRecentResult")
    private boolean shouldDeemphasizeMostRecentResult;

    @SerializedName("DaysToEmphasizeMostRecentResult")
    private int daysToEmphasizeMostRecentResult;

    // Null when the key is missing or its value matches no constant, and getScreeningStatus
    // returns it unchanged, unlike the unscored status.
    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus screeningStatus;

    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore nonScoredScreeningStatus;

    // Falls back to ScreenedError when the value is missing or unrecognized, so this getter never
    // returns null.
    public CovidQuestionnaireScreenStatusNoScore getNonScoredScreeningStatus() {
        if (nonScoredScreeningStatus == null) {
            return CovidQuestionnaireScreenStatusNoScore.ScreenedError;
        } else {
            return nonScoredScreeningStatus;
        }
    }

    @SerializedName("ScreeningStatusDescription")
    private String screeningStatusDescription;

    @SerializedName("ScreeningAnswerDateISO")
    private String screeningAnswerDateIso;

    @SerializedName("ScreeningAnswerHoursAgo")
    private int screeningAnswerHoursAgo;

    @SerializedName("ScreeningEpicHttp")
    private String screeningEpicHttp;

    @SerializedName("PreviousScreeningSubmissions")
    private List<PreviousScreeningSubmission> previousScreeningSubmissions;

    @SerializedName("ResourceLinks")
    private List<ResourceLink> resourceLinks;

    @SerializedName("EmergencyPhoneNumber")
    private String emergencyPhoneNumber;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo organizationInfo;

    // Has no SerializedName, so Gson maps it only from a key spelled like the field. In the load
    // path shown, it is filled by setOrganizationInfoList from the request's organizations.
    private List<PEOrganizationInfo> organizationInfoList;

    // Null when the key is absent. The defaults in VaccinePdfInfo apply only once an object is
    // present.
    @SerializedName("VaccinePdfInfo")
    private VaccinePdfInfo vaccinePdfInfo;

    @SerializedName("CanDownloadPDF")
    private boolean canDownloadPdf;

    @SerializedName("VaccinationHealthCardAvailable")
    private boolean vaccinationHealthCardAvailable;

    @SerializedName("TestResultHealthCardAvailable")
    private boolean testResultHealthCardAvailable;

    @SerializedName("VaccinationHealthCardBanner")
    private HealthCardUnavailableBannerType vaccinationHealthCardBanner;

    // A missing or unrecognized banner type reads as NoBanner, so callers never get null.
    public HealthCardUnavailableBannerType getVaccinationHealthCardBanner() {
        if (vaccinationHealthCardBanner == null) {
            return HealthCardUnavailableBannerType.NoBanner;
        } else {
            return vaccinationHealthCardBanner;
        }
    }

    @SerializedName("TestResultHealthCardBanner")
    private HealthCardUnavailableBannerType testResultHealthCardBanner;

    // Uses the same NoBanner fallback as the vaccination banner.
    public HealthCardUnavailableBannerType getTestResultHealthCardBanner() {
        if (testResultHealthCardBanner == null) {
            return HealthCardUnavailableBannerType.NoBanner;
        } else {
            return testResultHealthCardBanner;
        }
    }

    @SerializedName("HealthWalletLink")
    private ResourceLink healthWalletLink;

    @SerializedName("QueryInfo")
    private QueryInfo queryInfo;

    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo queryAndSyncInfo;

    @SerializedName("CanReconcileDirectly")
    private boolean canReconcileDirectly;

    @SerializedName("VaccineQuestionnaireEpicHttp")
    private String vaccineQuestionnaireEpicHttp;

    @SerializedName("HasPendingPatientUpdate")
    private boolean hasPendingPatientUpdate;

    @SerializedName("CovidDisplayOptions")
    private CovidDisplayOptions covidDisplayOptions;

    @SerializedName("VaccineSyncEnabledOrganizations")
    private List<QueryAndSyncOrganizationInfo> vaccineSyncEnabledOrganizations;

    // Returns true at the first vaccine whose canBeReconciled is set, and false for a null or
    // empty list. For example, with flags false, true, false it stops at the second entry.
    public boolean hasReconcilableVaccines() {
        if (administeredVaccines != null && !administeredVaccines.isEmpty()) {
            for (AdministeredVaccine vaccine : administeredVaccines) {
                if (vaccine.getCanBeReconciled()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Tests isReconciled, not canBeReconciled, so a dose that cannot be reconciled still counts as
    // unreconciled. A null or empty list gives false.
    public boolean hasUnreconciledVaccines() {
        if (administeredVaccines != null && !administeredVaccines.isEmpty()) {
            for (AdministeredVaccine vaccine : administeredVaccines) {
                if (!vaccine.isReconciled()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Counts doses that are both wallet supported and reconciled, and a null list gives 0. For
    // example, supported and reconciled pairs of (true, true), (true, false) and (false, true)
    // give 1.
    public int countReconciledHealthWalletVaccines() {
        int count = 0;
        if (administeredVaccines == null) {
            return count;
        }
        for (AdministeredVaccine vaccine : administeredVaccines) {
            if (vaccine.isHealthWalletSupported() && vaccine.isReconciled()) {
                count++;
            }
        }
        return count;
    }

    @SerializedName("HasVaccineSyncDisabledOrganizations")
    private boolean hasVaccineSyncDisabledOrganizations;

    @SerializedName("PatientDisplayName")
    private String patientDisplayName;

    @SerializedName("PatientDOB")
    private String patientDob;

    // May be null, which hasVaccineStatus tests. getVaccineStatus returns it without a fallback.
    @SerializedName("VaccineStatus")
    private CovidVaccineStatus vaccineStatus;

    @SerializedName("VaccineDosesAdministered")
    private int vaccineDosesAdministered;

    @SerializedName("VaccineDosesRequired")
    private int vaccineDosesRequired;

    @SerializedName("AdministeredVaccines")
    private List<AdministeredVaccine> administeredVaccines;

    @SerializedName("VaccineStatusOrganizationInfo")
    private PEOrganizationInfo vaccineStatusOrganizationInfo;

    @SerializedName("NextVaccineDueDate")
    private String nextVaccineDueDate;

    @SerializedName("NextVaccineIsBooster")
    private boolean nextVaccineIsBooster;

    @SerializedName("LastDoseReceivedDate")
    private String lastDoseReceivedDate;

    @SerializedName("ShowVaccineGreenLight")
    private boolean showVaccineGreenLight;

    // Returned as is by getTestingStatus, so it may be null when missing or unrecognized.
    @SerializedName("TestingStatus")
    private CovidTestingStatus testingStatus;

    @SerializedName("SupportingTestResults")
    private List<CovidTestResult> supportingTestResults;

    public String getScreeningStatusDescription() {
        return screeningStatusDescription;
    }

    public List<CovidTestResult> getSupportingTestResults() {
        return supportingTestResults;
    }

    public CovidTestingStatus getTestingStatus() {
        return testingStatus;
    }

    public int getVaccineDosesAdministered() {
        return vaccineDosesAdministered;
    }

    public VaccinePdfInfo getVaccinePdfInfo() {
        return vaccinePdfInfo;
    }

    public String getVaccineQuestionnaireEpicHttp() {
        return vaccineQuestionnaireEpicHttp;
    }

    public CovidVaccineStatus getVaccineStatus() {
        return vaccineStatus;
    }

    public PEOrganizationInfo getVaccineStatusOrganizationInfo() {
        return vaccineStatusOrganizationInfo;
    }

    public List<QueryAndSyncOrganizationInfo> getVaccineSyncEnabledOrganizations() {
        return vaccineSyncEnabledOrganizations;
    }

    public boolean isMoreResultsAvailable() {
        return hasMoreResults;
    }

    public boolean hasPendingPatientUpdate() {
        return hasPendingPatientUpdate;
    }

    // Goes through getScreeningEpicHttp, so a null value and an empty string both count as absent.
    public boolean hasScreeningEpicHttp() {
        return !StringUtils.isNullOrEmpty(getScreeningEpicHttp());
    }

    public boolean hasVaccineStatus() {
        return vaccineStatus != null;
    }

    public boolean hasVaccineSyncDisabledOrganizations() {
        return hasVaccineSyncDisabledOrganizations;
    }

    public boolean isNextVaccineBooster() {
        return nextVaccineIsBooster;
    }

    // Called by CovidStatusViewModel after a successful fetch, passing the request's
    // organizations.
    public void setOrganizationInfoList(List<PEOrganizationInfo> organizationInfoList) {
        this.organizationInfoList = organizationInfoList;
    }

    public boolean canDownloadPdf() {
        return canDownloadPdf;
    }

    // This setter and the query info and PDF info setters replace deserialized values after
    // loading.
    public void setQueryAndSyncInfo(QueryAndSyncInfo queryAndSyncInfo) {
        this.queryAndSyncInfo = queryAndSyncInfo;
    }

    public boolean canReconcileDirectly() {
        return canReconcileDirectly;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    public List<AdministeredVaccine> getAdministeredVaccines() {
        return administeredVaccines;
    }

    public void setVaccinePdfInfo(VaccinePdfInfo vaccinePdfInfo) {
        this.vaccinePdfInfo = vaccinePdfInfo;
    }

    public CovidDisplayOptions getCovidDisplayOptions() {
        return covidDisplayOptions;
    }

    public boolean shouldDeemphasizeMostRecentResult() {
        return shouldDeemphasizeMostRecentResult;
    }

    public boolean showVaccineGreenLight() {
        return showVaccineGreenLight;
    }

    public int getDaysToEmphasizeMostRecentResult() {
        return daysToEmphasizeMostRecentResult;
    }

    public boolean testResultHealthCardAvailable() {
        return testResultHealthCardAvailable;
    }

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public boolean vaccinationHealthCardAvailable() {
        return vaccinationHealthCardAvailable;
    }

    public List<PEOrganizationInfo> getOrganizationInfoList() {
        return organizationInfoList;
    }

    public ResourceLink getHealthWalletLink() {
        return healthWalletLink;
    }

    // Like the other date getters, this parses the stored string again on each call.
    public Date getLastDoseReceivedDate() {
        return DateUtil.parseDate(lastDoseReceivedDate);
    }

    public Date getNextVaccineDueDate() {
        return DateUtil.parseDate(nextVaccineDueDate);
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    // Returns an empty string instead of failing when organizationInfo is missing.
    public String getOrganizationName() {
        if (organizationInfo == null) {
            return "";
        } else {
            return organizationInfo.getOrganizationName();
        }
    }

    public Date getPatientDob() {
        return DateUtil.parseDate(patientDob);
    }

    public String getPatientDisplayName() {
        return patientDisplayName;
    }

    public List<PreviousScreeningSubmission> getPreviousScreeningSubmissions() {
        return previousScreeningSubmissions;
    }

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return queryAndSyncInfo;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    public List<ResourceLink> getResourceLinks() {
        return resourceLinks;
    }

    public int getScreeningAnswerHoursAgo() {
        return screeningAnswerHoursAgo;
    }

    public String getScreeningEpicHttp() {
        return screeningEpicHttp;
    }

    public CovidQuestionnaireScreenStatus getScreeningStatus() {
        return screeningStatus;
    }

    // Builds the status request but does not run it, so the caller must set listeners and call
    // run. The platform string and both boolean arguments are fixed for every call, and the cast
    // types the provider's result for this class.
    public static WebService<InfectionControlStatus> fetchStatus(PatientContext patientContext) {
        return (WebService<InfectionControlStatus>) InfectionControlWebServiceProvider.getInstance().getCovidStatus(patientContext, "Android", true, true);
    }

}
