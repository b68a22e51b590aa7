/*
 * Builds request objects for the infection-control endpoints through one lazily created
 * implementation of InfectionControlWebService. Every method follows the same sequence. It picks a
 * base URL from the patient, then the user, then the global UrlProvider, and adds a
 * method-specific suffix and a route carrying the patient index. It then sets the user agent,
 * authorization and three custom headers, installs JSON request and response processors typed to
 * the result class, and adds the arguments as named parameters. The methods share no state except
 * the static instance, and each returns the object it configured.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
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

/**
 * Holds the shared implementation; callers can reach it only through getInstance, since the
 * implementing class is private.
 */
public class InfectionControlWebServiceProvider
{
    /**
     * Null until the first getInstance call; from then on it keeps the same object for every later
     * call.
     */
    private static InfectionControlWebService instance;

    /**
     * Creates the implementation on first use and then hands back that same object, so all callers
     * share one instance.
     */
    public static InfectionControlWebService getInstance()
    {
        if (instance == null)
        {
            instance = new DefaultInfectionControlWebService();
        }
        return instance;
    }

    /**
     * Has no fields: every method builds a fresh WebService on each call, so nothing carries over
     * between requests.
     */
    private static class DefaultInfectionControlWebService implements InfectionControlWebService
    {
        /**
         * Targets GetCovidStatus under the "_2020" suffix, unlike most methods here, and sends its
         * three arguments as Platform, LoadExternal and ClientSupportsHtgSync.
         */
        @Override
        public IWebService<InfectionControlStatus> getCovidStatus(PatientContext context, String platform, boolean loadExternal, boolean latestVersion)
        {
            // Created fresh on each call with the constructor flag set to true, as in every method
            // of this class.
            IWebService<InfectionControlStatus> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            // Resolution starts from null so that, when context is null, both lookups are skipped
            // and the global fallback below applies.
            String backEndUrl = null;
            // Each lookup guards its own reference: first the context, then the patient, then the
            // user.
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    // The patient's own URL takes priority over the user's when it is present.
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // Tested with isNullOrEmpty rather than a plain null check, so an empty patient
                // URL also falls through to the user's URL.
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Example: a patient URL that is empty and a user URL that is null leave backEndUrl
            // empty, so contextPath comes from UrlProvider; a set patient URL means neither other
            // source is read.
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            // encodedPath stores the string without percent-encoding, and the suffix is joined
            // directly to the base with no separator, so a base ending in a slash yields a path of
            // the form base/_2020.
            builder.encodedPath(contextPath + "_2020");

            // The placeholder is only filled in when the patient exposes an index
            String route = "{PatientIndex}/InfectionControl/GetCovidStatus";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    // replace substitutes every occurrence of the placeholder, and concatenating
                    // with an empty string turns the index into text; for example, index 3 gives
                    // 3/InfectionControl/GetCovidStatus.
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            // appendEncodedPath inserts a slash because the path never ends with one after the
            // suffix, so base B with index 3 gives B_2020/3/InfectionControl/GetCovidStatus.
            builder.appendEncodedPath(route);

            // The builder has no scheme or authority set, so the resulting string is just the
            // assembled path.
            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The user's token is prefixed with a fixed scheme word and a space to form the
            // Authorization value.
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            // The locale, device ID and website name travel as custom headers, read from the user
            // and the organization of the same context.
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            // Both processors use JSON; the response processor is also handed
            // InfectionControlStatus.class and the context.
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, InfectionControlStatus.class, context));

            // The key strings, not the Java argument names, identify each value in the request, so
            // renaming an argument needs no change here, but editing a key changes what is sent.
            wsReturnVal.addParameter("Platform", platform);
            wsReturnVal.addParameter("LoadExternal", loadExternal);
            // The key differs from the argument name here: latestVersion is sent as
            // ClientSupportsHtgSync.
            wsReturnVal.addParameter("ClientSupportsHtgSync", latestVersion);

            return wsReturnVal;
        }
        /**
         * Same build sequence as getCovidStatus, but with the "_2021" suffix and the
         * ReconcileCovidVaccination route; all five non-context arguments become parameters.
         */
        @Override
        public IWebService<ReconcileVaccinationResponse> reconcileCovidVaccination(PatientContext context, boolean isExternal, String organizationId, VaccineReconciliation reconciledVaccine, boolean reloadCovidStatus, List<AdministeredVaccine> oldAdministeredVaccines)
        {
            IWebService<ReconcileVaccinationResponse> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            String backEndUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The same three-step fallback as in getCovidStatus: patient URL, then user URL, then
            // the UrlProvider default.
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            // The suffix is part of the endpoint path and differs from getCovidStatus, so each
            // method's suffix must be kept as written when this block is copied.
            builder.encodedPath(contextPath + "_2021");

            String route = "{PatientIndex}/InfectionControl/ReconcileCovidVaccination";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            builder.appendEncodedPath(route);

            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Typed to ReconcileVaccinationResponse, matching the IWebService type parameter of
            // this method.
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ReconcileVaccinationResponse.class, context));

            wsReturnVal.addParameter("IsExternal", isExternal);
            // organizationId is passed as given, with no null or empty check in this method.
            wsReturnVal.addParameter("OrganizationID", organizationId);
            wsReturnVal.addParameter("ReconciledVaccine", reconciledVaccine);
            wsReturnVal.addParameter("ReloadCovidStatus", reloadCovidStatus);
            // The list is added as a single parameter value, not as one entry per vaccine, and it
            // sits alongside the reconciledVaccine object.
            wsReturnVal.addParameter("OldAdministeredVaccines", oldAdministeredVaccines);

            return wsReturnVal;
        }
        /**
         * Builds a QueryImmunizationRegistry request under "_2021" whose only parameter is the
         * DismissQueryBanner flag.
         */
        @Override
        public IWebService<ImmunizationRegistryResponse> queryImmunizationRegistry(PatientContext context, boolean dismissQueryBanner)
        {
            IWebService<ImmunizationRegistryResponse> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            String backEndUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            builder.encodedPath(contextPath + "_2021");

            // Only the route text differs between methods; the placeholder prefix is the same in
            // each, so the substitution below works the same way everywhere.
            String route = "{PatientIndex}/InfectionControl/QueryImmunizationRegistry";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            builder.appendEncodedPath(route);

            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ImmunizationRegistryResponse.class, context));

            // A primitive boolean cannot be null, so a value is always handed to addParameter,
            // false included.
            wsReturnVal.addParameter("DismissQueryBanner", dismissQueryBanner);

            return wsReturnVal;
        }
        /**
         * Builds a GetCovidPDF request under "_2021"; the route spells PDF in capitals while the
         * method name does not.
         */
        @Override
        public IWebService<CovidPdfResponse> getCovidPdf(PatientContext context, boolean isExternal, String organizationId)
        {
            IWebService<CovidPdfResponse> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            String backEndUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            builder.encodedPath(contextPath + "_2021");

            String route = "{PatientIndex}/InfectionControl/GetCovidPDF";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            builder.appendEncodedPath(route);

            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidPdfResponse.class, context));

            // isExternal and organizationId are sent as a pair under IsExternal and
            // OrganizationID, the same keys reconcileCovidVaccination uses.
            wsReturnVal.addParameter("IsExternal", isExternal);
            wsReturnVal.addParameter("OrganizationID", organizationId);

            return wsReturnVal;
        }
        /**
         * Builds an UpdateCovidDisplayOptions request under "_2021" that declares no result value,
         * hence the Void type.
         */
        @Override
        public IWebService<Void> updateCovidDisplayOptions(PatientContext context, boolean hideCovidQuickAccess)
        {
            IWebService<Void> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            String backEndUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            builder.encodedPath(contextPath + "_2021");

            String route = "{PatientIndex}/InfectionControl/UpdateCovidDisplayOptions";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            builder.appendEncodedPath(route);

            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Void.class keeps the response processor consistent with the IWebService<Void> return
            // type, while JSON is still the format named.
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, Void.class, context));

            // hideCovidQuickAccess is the only value sent, under the key HideCovidQuickAccess.
            wsReturnVal.addParameter("HideCovidQuickAccess", hideCovidQuickAccess);

            return wsReturnVal;
        }
        /**
         * The only method using the "_2022" suffix; it sends six parameters, five boolean flags
         * plus the organization list, to QueryAndSyncExternalCovidVaccines.
         */
        @Override
        public IWebService<ExternalVaccineSyncResponse> queryAndSyncExternalCovidVaccines(PatientContext context, boolean dismissQueryBanner, boolean updateShouldIncludeHtgSync, boolean updateShouldIncludeRegistryQuery, boolean isProcessKickOff, List<QueryAndSyncOrganizationInfo> organizations, boolean hasVaccineSyncDisabledOrganizations)
        {
            IWebService<ExternalVaccineSyncResponse> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            String backEndUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            // Example: base B and patient index 3 yield
            // B_2022/3/InfectionControl/QueryAndSyncExternalCovidVaccines.
            builder.encodedPath(contextPath + "_2022");

            String route = "{PatientIndex}/InfectionControl/QueryAndSyncExternalCovidVaccines";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            builder.appendEncodedPath(route);

            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ExternalVaccineSyncResponse.class, context));

            // DismissQueryBanner is the same key that queryImmunizationRegistry sends.
            wsReturnVal.addParameter("DismissQueryBanner", dismissQueryBanner);
            wsReturnVal.addParameter("UpdateShouldIncludeHtgSync", updateShouldIncludeHtgSync);
            wsReturnVal.addParameter("UpdateShouldIncludeRegistryQuery", updateShouldIncludeRegistryQuery);
            wsReturnVal.addParameter("IsProcessKickOff", isProcessKickOff);
            // The list is added whole as one value; its elements are not inspected or filtered
            // here, even when hasVaccineSyncDisabledOrganizations is true.
            wsReturnVal.addParameter("Organizations", organizations);
            wsReturnVal.addParameter("HasVaccineSyncDisabledOrganizations", hasVaccineSyncDisabledOrganizations);

            return wsReturnVal;
        }
        /**
         * Builds a GetCovidWalletExport request under "_2021" that names separate sources for
         * vaccines and for test results, each given as an external flag plus an organization ID.
         */
        @Override
        public IWebService<CovidWalletExportResponse> getCovidWalletExport(PatientContext context, boolean isVaccineExternal, String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId)
        {
            IWebService<CovidWalletExportResponse> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            String backEndUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            builder.encodedPath(contextPath + "_2021");

            String route = "{PatientIndex}/InfectionControl/GetCovidWalletExport";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            builder.appendEncodedPath(route);

            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidWalletExportResponse.class, context));

            // The keys come in flag-then-ID pairs, one pair for vaccines and one for test results;
            // getCovidBarcode reuses these four keys exactly.
            wsReturnVal.addParameter("IsVaccineExternal", isVaccineExternal);
            wsReturnVal.addParameter("VaccineOrganizationID", vaccineOrganizationId);
            wsReturnVal.addParameter("IsTestResultExternal", isTestResultExternal);
            wsReturnVal.addParameter("TestResultsOrganizationID", testResultsOrganizationId);

            return wsReturnVal;
        }
        /**
         * Sends the same four source parameters as getCovidWalletExport, preceded by
         * ShouldGenerateBarcodes, to GetCovidBarcode under "_2021".
         */
        @Override
        public IWebService<CovidBarcodeResponse> getCovidBarcode(PatientContext context, boolean shouldGenerateBarcodes, boolean isVaccineExternal, String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId)
        {
            IWebService<CovidBarcodeResponse> wsReturnVal = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();

            String backEndUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    backEndUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrEmpty(backEndUrl) && context.getUser() != null)
                {
                    backEndUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String contextPath = StringUtils.isNullOrEmpty(backEndUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : backEndUrl;

            // The suffix for this endpoint is "_2021", the same as the wallet export rather than
            // the status call.
            builder.encodedPath(contextPath + "_2021");

            String route = "{PatientIndex}/InfectionControl/GetCovidBarcode";
            if (context != null)
            {
                if (context.getPatient() instanceof IPEPatientIndex)
                {
                    route = route.replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
                }
            }
            builder.appendEncodedPath(route);

            wsReturnVal.setUrl(builder.build().toString());
            wsReturnVal.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            wsReturnVal.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            wsReturnVal.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            wsReturnVal.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            wsReturnVal.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            wsReturnVal.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            wsReturnVal.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidBarcodeResponse.class, context));

            // shouldGenerateBarcodes is added first, followed by the four source keys in the same
            // order getCovidWalletExport uses.
            wsReturnVal.addParameter("ShouldGenerateBarcodes", shouldGenerateBarcodes);
            wsReturnVal.addParameter("IsVaccineExternal", isVaccineExternal);
            wsReturnVal.addParameter("VaccineOrganizationID", vaccineOrganizationId);
            wsReturnVal.addParameter("IsTestResultExternal", isTestResultExternal);
            wsReturnVal.addParameter("TestResultsOrganizationID", testResultsOrganizationId);

            // Returns the same object configured above; nothing further is called on it in this
            // method.
            return wsReturnVal;
        }
    }
}
