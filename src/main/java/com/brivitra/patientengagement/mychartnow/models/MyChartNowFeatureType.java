/*
 * Describes each feature a MyChartNow screen can offer, with one enum constant per feature, and
 * ties each constant to a string activity ID through its Gson SerializedName value, such as
 * WB_PROBLEMS. Every constant answers the same questions through overridable methods: whether the
 * feature is permitted for a patient or an encounter, what label and icons to show, and how to
 * open it. Most constants answer by fetching a component API from the ComponentAPIProvider
 * singleton and asking it for an access result or a Fragment. When that API is not registered, the
 * permission checks return false and getLaunchFragment returns null, so callers must treat null as
 * nothing to launch. The static helpers at the end map between constants and activity IDs by
 * reading the SerializedName annotations through reflection, so each annotation value is the
 * single source of its ID.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Constants override only what differs from the defaults declared after the constant list.
 * getDefaultName is abstract, so any new constant must implement it or the enum will not compile.
 * Each SerializedName value is both the JSON form Gson reads and writes and the ID that
 * enumFromActivity matches, so changing a value changes both at once.
 */
public enum MyChartNowFeatureType {
    /**
     * Problems overrides neither icon method, so both styles fall back to the missing-icon
     * drawable, and it is the only constant that reports isButtonPlus as true.
     */
    @SerializedName("WB_PROBLEMS")
    Problems {
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            // The component API is fetched on every call rather than held in a field, so the
            // answer reflects whatever the provider holds at that moment; a null API means the
            // component is absent and access is denied.
            IProblemListComponentAPI problemListDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListDataProvider == null) {
                return false;
            }
            // Only ACCESS_ALLOWED grants access; every other ComponentAccessResult value counts as
            // denied. patientContext is passed straight through with no null check here, unlike
            // Questionnaires and Consents, which return false for a null context before calling
            // the API.
            return problemListDataProvider.getProblemListAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IProblemListComponentAPI problemListDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListDataProvider == null) {
                return false;
            }
            // The encounter check calls a separate access method on the same API, so a feature can
            // be allowed for the patient but denied for a given encounter, or the reverse.
            return problemListDataProvider.getEncounterProblemListAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_problems);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IProblemListComponentAPI problemListDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListDataProvider == null) {
                return null;
            }
            // Only the encounter context and fragmentKey reach the problem-list API;
            // patientContext and context are not used when building this fragment.
            return problemListDataProvider.getEncounterProblemListFragment(encounterContext, fragmentKey);
        }

        @Override
        public boolean isButtonPlus() {
            return true;
        }
    },

    @SerializedName("WB_MEDICATIONS")
    Medications {
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            // When medications bridging is available, the patient-level entry is denied no matter
            // what medications access says. A missing bridging API does not deny; it falls through
            // to the normal medications check.
            IMedicationsBridgingComponentAPI bridgingApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            if (bridgingApi != null && bridgingApi.isBridgingAvailable())
                return false;
            IMedicationsComponentAPI medicationsDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsDataProvider == null) {
                return false;
            }
            return medicationsDataProvider.getPatientMedicationsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            // The encounter-level check does not consult bridging, so Medications can still be
            // allowed per encounter while bridging hides it at patient level.
            IMedicationsComponentAPI medicationsDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsDataProvider == null) {
                return false;
            }
            return medicationsDataProvider.getEncounterMedicationsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_medications);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_medications;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_medications_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IMedicationsComponentAPI medicationsDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsDataProvider == null) {
                return null;
            }
            return medicationsDataProvider.getEncounterMedicationsFragment(encounterContext, fragmentKey);
        }
    },

    @SerializedName("WB_SCHEDULE")
    Schedule {
        @Override
        public boolean isWidget() {
            return true;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IHappeningSoonComponentAPI happeningSoonDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonDataProvider == null) {
                return false;
            }
            return happeningSoonDataProvider.getEncounterHappeningSoonAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_schedule);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IHappeningSoonComponentAPI happeningSoonDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonDataProvider == null) {
                return null;
            }
            // Unlike most constants, fragmentKey is not forwarded here; the happening-soon
            // fragment is built from the encounter context alone.
            return happeningSoonDataProvider.getEncounterHappeningSoonFragment(encounterContext);
        }
    },

    @SerializedName("WB_CARETEAM")
    CareTeam {
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            ICareTeamComponentAPI careTeamDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamDataProvider == null) {
                return false;
            }

            return careTeamDataProvider.getCareTeamAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            ICareTeamComponentAPI careTeamDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamDataProvider == null) {
                return false;
            }
            return careTeamDataProvider.getEncounterCareTeamAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // A null context or a viewer who is not acting as a proxy gets the plain care-team
            // label, and the proxy-specific lookups below are skipped.
            if (patientContext == null || !patientContext.isPatientProxy()) {
                return context.getString(R.string.wp_now_activity_name_care_team);
            }
            // Starting from an empty name means that a missing patient or a failed context-ID
            // lookup both fall through to the no-name proxy label.
            String patientFirstName = "";
            // The nickname is used only when the patient exists and
            // NowContextID.getValueFromString returns a non-null value for the patient's
            // now-context ID; both conditions are checked before getNickname is called.
            if (patientContext.getPatient() != null && NowContextID.getValueFromString(patientContext.getPatient().getNowContextId()) != null) {
                patientFirstName = patientContext.getPatient().getNickname();
            }
            // Example: for a proxy whose patient nickname is "A", the proxy string is formatted
            // with "A"; for an empty or null nickname, the proxy label without a name is returned
            // instead.
            if (!StringUtils.isNullOrEmpty(patientFirstName)) {
                return context.getString(R.string.wp_now_activity_name_care_team_proxy, patientFirstName);
            }
            return context.getString(R.string.wp_now_activity_name_care_team_proxy_no_name);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            ICareTeamComponentAPI careTeamDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamDataProvider == null) {
                return null;
            }
            return careTeamDataProvider.getEncounterCareTeamFragment(encounterContext, fragmentKey);
        }

        @Override
        public boolean isWidget() {
            return true;
        }
    },

    @SerializedName("WB_RESULTS")
    Results {
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            ITestResultsComponentAPI testResultsDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsDataProvider == null) {
                return false;
            }
            return testResultsDataProvider.getTestResultsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            ITestResultsComponentAPI testResultsDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsDataProvider == null) {
                return false;
            }
            return testResultsDataProvider.getResultsSummaryAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // The patient-level list carries both lab alert types. Arrays.asList returns a fixed-size
        // list, so callers can read or replace entries but cannot add to or remove from it.
        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes() {
            return Arrays.asList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB, IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_testresults;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_testresults_classic;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_results);
        }

        // The encounter-specific list holds only the inpatient lab type, so new outpatient labs
        // are tied to the patient-level list alone. The singleton list cannot be modified.
        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            ITestResultsComponentAPI testResultsDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsDataProvider == null) {
                return null;
            }
            return testResultsDataProvider.getEncounterTestResultsFragment(encounterContext, fragmentKey);
        }
    },

    @SerializedName("WB_EDUCATION")
    Education {

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IEducationComponentAPI educationDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationDataProvider == null) {
                return false;
            }
            return educationDataProvider.getPatientEducationAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IEducationComponentAPI educationDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationDataProvider == null) {
                return false;
            }
            return educationDataProvider.getEncounterEducationAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_education);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_education;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_education_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IEducationComponentAPI educationDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationDataProvider == null) {
                return null;
            }
            // The encounter and fragmentKey are forwarded with a constant false as the third
            // argument; patientContext and context are not used.
            return educationDataProvider.getEncounterEducationFragment(encounterContext, fragmentKey, false);
        }
    },

    @SerializedName("WB_QUESTIONNAIRES")
    Questionnaires {
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IQuestionnairesComponentAPI questionnairesDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            // Both the API and the context must be non-null before the API is asked, so a null
            // patientContext yields false without any call to the questionnaires component.
            if (questionnairesDataProvider != null && patientContext != null) {
                return (questionnairesDataProvider.getPatientQuestionnairesAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED);
            }

            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IQuestionnairesComponentAPI questionnairesDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            if (questionnairesDataProvider != null && encounterContext != null) {
                return (questionnairesDataProvider.getEncounterQuestionnairesAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED);
            }

            return false;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_questionnaires);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_questionnaires;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_questionnaires_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IQuestionnairesComponentAPI questionnairesDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (questionnairesDataProvider == null) {
                return null;
            }
            // Questionnaires, ContinuingCare, Messages and Requests also pass the Android Context
            // to their component when building the fragment.
            return questionnairesDataProvider.getEncounterQuestionnairesFragment(encounterContext, context, fragmentKey);
        }
    },

    @SerializedName("WB_CONTINUINGCARE")
    ContinuingCare {
        // Patient-level access is always denied, so continuing care is reachable only through an
        // encounter that the component allows.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IContinuingCareComponentAPI continuingCareDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);

            // A null encounter context is denied here rather than passed on to the component API.
            if (continuingCareDataProvider != null && encounterContext != null) {
                return (continuingCareDataProvider.getEncounterContinuingCareAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED);
            }

            return false;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_continuing_care);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_continuingcare;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_continuingcare_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IContinuingCareComponentAPI continuingCareDataProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            if (continuingCareDataProvider == null) {
                return null;
            }
            return continuingCareDataProvider.getEncounterContinuingCareFragment(encounterContext, context, fragmentKey);
        }
    },

    @SerializedName("WB_MESSAGES")
    Messages {
        // Messages is denied at patient level regardless of component state; only the encounter
        // check below consults the messaging API.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IMessagingComponentAPI messagingAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);

            if (messagingAPI != null && encounterContext != null) {
                return messagingAPI.getEncounterMessagesAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }

            return false;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_messages);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_messages;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_messages_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IMessagingComponentAPI messagingAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);

            if (messagingAPI == null) {
                return null;
            }

            // The messaging component supplies a web fragment for the encounter rather than the
            // same fragment type that other components return.
            return messagingAPI.getEncounterMessagesWebFragment(encounterContext, context, fragmentKey);
        }
    },

    @SerializedName("WB_CONSENTS")
    Consents {
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IMyDocumentsComponentAPI myDocumentsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);

            // A null API or a null patient context both yield false before any access query is
            // made.
            if (myDocumentsAPI != null && patientContext != null) {

                return (myDocumentsAPI.getPatientDocumentsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED);
            }

            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IMyDocumentsComponentAPI myDocumentsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);

            if (myDocumentsAPI != null && encounterContext != null) {
                // Both results must be ACCESS_ALLOWED. Because of the short-circuit, the
                // patient-documents check runs only when encounter access is already allowed, and
                // it is given the encounter context rather than a separate patient context.
                return myDocumentsAPI.getEncounterDocumentsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
                        && myDocumentsAPI.getPatientDocumentsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }

            return false;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // The Consents constant is labelled with the my-documents string, and its icons below
            // use the my-documents drawables.
            return context.getResources().getString(R.string.wp_now_activity_name_mydocuments);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_mydocuments;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_mydocuments_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IMyDocumentsComponentAPI myDocumentsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);

            if (myDocumentsAPI == null) {
                return null;
            }

            // The document-detail fragment receives the encounter, the Android Context and
            // fragmentKey, with a constant false as the last argument.
            return myDocumentsAPI.getEncounterDocumentDetailFragment(encounterContext, context, fragmentKey, false);
        }
    },

    @SerializedName("WB_REQUESTS")
    Requests {
        // Requests follows the same pattern as Messages: denied at patient level and governed only
        // by the encounter-level component check.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IRequestsComponentAPI requestsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Requests, IRequestsComponentAPI.class);

            if (requestsAPI != null && encounterContext != null) {
                return requestsAPI.getEncounterRequestsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }

            return false;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_requests);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_requests;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_requests_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            IRequestsComponentAPI requestsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Requests, IRequestsComponentAPI.class);

            if (requestsAPI == null) {
                return null;
            }

            return requestsAPI.getEncounterRequestsFragment(encounterContext, context, fragmentKey);
        }
    },

    @SerializedName("WB_CUSTOM_FDI")
    Custom{
        // Custom grants access at both levels without looking up any component, so it is available
        // wherever it is listed.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return true;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            return true;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_custom);
        }

        // Custom does not override getLaunchFragment, so it returns the default null; it is opened
        // through launchDeepLinkActivity instead.
        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_custom_fdi;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_custom_fdi_classic;
        }

        @Override
        public void launchDeepLinkActivity(Context context, IPEPerson selectedPatient, String nowInstanceId) {
            // If no deep-link API is registered, the method returns without doing anything and
            // gives the caller no sign of failure.
            IDeepLinkComponentAPI deepLinkApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkApi != null) {
                Map<DeepLinkParam, Object> params = new HashMap<>();
                // selectedPatient must be non-null whenever the deep-link API exists, because
                // getIdentifier is called on it without a check; its identifier is sent as the
                // WprId parameter.
                params.put(DeepLinkParam.WprId, selectedPatient.getIdentifier());
                Set<DeepLinkOption> options = new HashSet<>();
                // The SwitchPersonContext option is passed with the parameters, and nowInstanceId
                // identifies the deep link that the manager should open.
                options.add(DeepLinkOption.SwitchPersonContext);
                deepLinkApi.launchDeepLink(context, nowInstanceId, params, options);
            }
        }
    },

    @SerializedName("WB_ONBOARDINGVIDEO")
    OnboardingVideo {
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            // OnboardingVideo is never offered at patient level; it depends only on the encounter
            // check below.
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            // Encounter access needs the MyChartNow API to be present and getNowTitle to return a
            // non-empty string; the encounter context itself is not examined.
            IMyChartNowComponentAPI nowApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (nowApi == null) {
                return false;
            }
            String videoUrl = nowApi.getNowTitle();

            // The value read through getNowTitle is the same one later passed to
            // EmbeddedVideoFragment as the video URL, so an empty value both hides the feature and
            // leaves nothing to play.
            return !StringUtils.isNullOrEmpty(videoUrl);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_onboarding_video);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_moviecamera;
        }

        // No classic-style drawable is set for this feature, so the classic icon reuses the
        // missing-icon drawable while the modern style gets the movie-camera icon.
        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_missing;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
            // The activity name and identifier are set through static methods before the fragment
            // is created, so they are not scoped to this fragment instance.
            VideoResponseViewModel.setActivityName("OnboardingVideoBedsideMobile");
            VideoResponseViewModel.setActivityIdentifier("OnboardingVideoBedsideMobile");
            IMyChartNowComponentAPI nowApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            // nowApi is used without a null check, so this method assumes the MyChartNow component
            // is registered; hasSecurityForEncounter returns true only when it is.
            String videoUrl = nowApi.getNowTitle();
            DialogFragment videoFragment = EmbeddedVideoFragment.newInstance(videoUrl);
            // A theme of 0 tells DialogFragment to use its default theme, and STYLE_NO_TITLE drops
            // the dialog's title area.
            videoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // The Now activity is started with this constant's own activity ID before the dialog
            // fragment is returned, so the caller must still show the returned fragment itself.
            nowApi.launchNowActivity(context, encounterContext, "WB_ONBOARDINGVIDEO");
            return videoFragment;
        }

        // OnboardingVideo is the only constant that reports the ALERT navigation type; every other
        // constant uses the NEW_WORKFLOW default.
        @Override
        public NavigationType getNavigationType() {
            return NavigationType.ALERT;
        }
    };

    /**
     * Scans every constant and returns the first whose activity ID matches ignoring case, so
     * "wb_results" resolves to Results. A null or empty input returns null straight away, and an
     * unknown ID also returns null, so callers must handle null. Each call performs one reflective
     * lookup per constant.
     */
    public static MyChartNowFeatureType enumFromActivity(String activityID){
        if (StringUtils.isNullOrEmpty(activityID)){
            return null;
        }

        for(MyChartNowFeatureType feature : MyChartNowFeatureType.values()){
            String id = getFeatureActivityDescriptor(feature);
            // A constant whose descriptor comes back null is skipped rather than compared, so a
            // missing annotation cannot match any input.
            if(id != null && id.equalsIgnoreCase(activityID)){
                return feature;
            }
        }

        return null;
    }

    /**
     * Constants that do not override the icon methods, such as Problems, Schedule and CareTeam,
     * get this missing-icon drawable in both styles.
     */
    public int getIcon() {
        return R.drawable.wp_now_icon_missing;
    }

    public int getClassicIcon() {
        return R.drawable.wp_now_icon_missing;
    }
    /**
     * Only Schedule and CareTeam override this to report true.
     */
    public boolean isWidget() {
        return false;
    }
    /**
     * Both security checks deny by default, so a constant that overrides neither is never shown.
     */
    public boolean hasSecurityForPatient(PatientContext patientContext) {
        return false;
    }
    public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
        return false;
    }
    /**
     * Each constant must supply its own label; several read a plain string resource, and CareTeam
     * alone varies its label by proxy status.
     */
    public abstract String getDefaultName(Context context, PatientContext patientContext);
    /**
     * The default null means there is nothing to launch as a fragment; Custom relies on this and
     * opens through launchDeepLinkActivity instead.
     */
    public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String fragmentKey) {
        return null;
    }
    /**
     * The default does nothing; only Custom overrides this to open a deep link.
     */
    public void launchDeepLinkActivity(Context context, IPEPerson selectedPatient, String nowInstanceId) {
        // Pass
    }
    /**
     * Both alert-type defaults return null rather than an empty list, so callers must check for
     * null; only Results overrides them.
     */
    public List<IPEAlert.PEAlertType> getAlertTypes() {
        return null;
    }
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
        return null;
    }
    /**
     * Every constant other than OnboardingVideo uses this default.
     */
    public NavigationType getNavigationType() {
        return NavigationType.NEW_WORKFLOW;
    }
    public boolean isButtonPlus() {
        return false;
    }

    /**
     * getField succeeds because each enum constant exists as a public static field named after the
     * constant, and name() returns that identifier. Example: Problems resolves to "WB_PROBLEMS".
     * feature must be non-null, since name() is called on it before the try block can catch
     * anything.
     */
    public static String getFeatureActivityDescriptor(MyChartNowFeatureType feature) {
        SerializedName annotation = null;
        try {
            annotation = MyChartNowFeatureType.class.getField(feature.name()).getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException e) {
            // No-op
        }
        // A field without a SerializedName annotation gives null here, and enumFromActivity then
        // skips that constant; a NoSuchFieldException is swallowed and also ends in null.
        if (annotation != null) {
            return annotation.value();
        }
        return null;
    }
}
