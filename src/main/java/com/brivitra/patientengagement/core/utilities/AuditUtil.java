package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Utility class for reporting audit information.
 */

public class AuditUtil {

    /**
     * Name/Value pair serialized by Gson under the "Name" and "Value" keys. The private no-arg
     * constructor gives Gson a way to create it when reading.
     */
    static class Mnemonic {
        @SerializedName("Name")
        private String name;
        @SerializedName("Value")
        private String value;

        Mnemonic(String name, String value) {
            this.name = name;
            this.value = value;
        }

        private Mnemonic(){}
    }

    /**
     * Tracking metric used when reporting audits with {@link #reportFeatureUsage(FeatureTrackingMetric, List)}.
     */
    public enum FeatureTrackingMetric {
        /**
         * Each value is what reportFeatureUsage sends as the metric id. UNKNOWN uses -1, which
         * none of the other constants share.
         */
        UNKNOWN (-1),
        MOBILE_PRINT(320127),
        MOBILE_GO_TO_SIGNUP(320266),
        MOBILE_GO_TO_LOGIN_PAGE(320267),
        MOBILE_JUMP_TO_ACCOUNT(320268);

        private int _value;

        FeatureTrackingMetric(int value) {
            this._value = value;
        }

        /**
         * Returns the {@link FeatureTrackingMetric} associated with a given integer value.
         */
        public static FeatureTrackingMetric fromValue(int id) {
            // This is a linear scan of all constants. When no value matches it returns null, not
            // UNKNOWN, so callers must check for null.
            for (FeatureTrackingMetric metricConstant: values()) {
                if (metricConstant.getValue() == id) {
                    return metricConstant;
                }
            }
            return null;
        }

        /**
         * Returns the integer value associated with this metric type.
         */
        public int getValue() {
            return this._value;
        }
    }

    /**
     * Reports usage statistics for a given metric.
     * @param metric The tracking metric to report usages of
     * @param summaryLevelTargetsAndCount Specific targets and who use the metric
     */
    public static void reportFeatureUsage(FeatureTrackingMetric metric, List<SummaryLevelTargetAndCount> summaryLevelTargetsAndCount) {

        // Reporting is silently skipped when there is no application API, no user context, no
        // organization, or the organization lacks FEATURE_USAGE_LOGGING. The metric is
        // dereferenced only after these checks pass.
        IApplicationComponentAPI apiProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (apiProvider == null) {
            return;
        }
        UserContext user = apiProvider.getUserContext();
        if (user == null) {
            return;
        }
        IPEOrganization org = user.getOrganization();
        if (org != null && org.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING)) {
            WebService webService = (WebService) GeneratedAuditWebServiceAPI.getInstance().reportFeatureUsage(user, metric.getValue(), summaryLevelTargetsAndCount);
            webService.run();
        }
    }

    /**
     * Gson payload row. summarySubLevel is a boxed Integer so it can be sent as null, while
     * summaryLevel and count default to 0.
     */
    public static class SummaryLevelTargetAndCount {

        @SerializedName("SummaryLevel")
        private int summaryLevel;
        @SerializedName("SummaryLevelTarget")
        private String summaryLevelTarget;
        @SerializedName("SummarySubLevel")
        private Integer summarySubLevel;
        @SerializedName("SummarySubLevelTarget")
        private String summarySubLevelTarget;
        @SerializedName("Count")
        private int count;
    }

    /**
     * Used to classify the types of log entries that are sent by a webservice
     */
    public enum E1MEntryType {
        /**
         * The descriptor string, not the enum name, is what ends up in an entry's
         * DefinitionDescriptor.
         */
        DOCUMENT_DETAILS_DOWNLOADED("WPAUD_DOC_GETDOC_DOWNLOAD"), // Document Details Downloaded
        DOCUMENT_DETAILS_VIEWED("WPAUD_DOC_GETDOC"), // Document Details Viewed
        ACTIVITY_OPENED_IN_BROWSER("WPAUD_ACTIVITY_OPEN_IN_BROWSER");

        private String _descriptor;

        E1MEntryType(String descriptor){
            this._descriptor = descriptor;
        }

        static String getDescriptor(E1MEntryType type){
            return type._descriptor;
        }

    }

    public static class E1MAuditLogEntry{

        @SerializedName("PatientIndex")
        private String patientIndex;
        @SerializedName("IsSystemLevelEvent")
        private boolean isSystemLevelEvent;
        @SerializedName("WprId")
        private String wprId;
        @SerializedName("ActionDateTime")
        private Date actionDateTime;
        @SerializedName("Mnemonics")
        private List<Mnemonic> mnemonics;
        @SerializedName("DefinitionDescriptor")
        private String definitionDescriptor;

        /**
         * The user identifier and patient index are captured when the entry is created, not when
         * it is sent. Without an application API both stay null. patientIndex is also null unless
         * the patient implements IPEPatientIndex.
         */
        private E1MAuditLogEntry(E1MEntryType entryType){
            IApplicationComponentAPI cAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(cAPI != null) {
                UserContext userContext = cAPI.getUserContext();
                PatientContext patientContext = cAPI.getPatientContext();
                IPEPerson user = userContext == null ? null : userContext.getUser();
                IPEPatient patient = patientContext == null ? null : patientContext.getPatient();
                this.wprId = user == null ? null : user.getIdentifier();
                this.patientIndex = (patient instanceof IPEPatientIndex) ? Integer.toString(((IPEPatientIndex) patient).getPatientIndex()) : null;

                this.isSystemLevelEvent = false;
                // The time is left empty here. sendAuditLogEntries fills it in just before
                // sending.
                this.actionDateTime = null;
            }

            // These two fields are set even when no API was found, so addMnemonic always has a
            // list to add to.
            mnemonics = new ArrayList<>();
            this.definitionDescriptor = E1MEntryType.getDescriptor(entryType);
        }

        /**
         * Static hook that lets AuditUtil set the time while the instance setter stays private.
         */
        static void stampActionDateTime(E1MAuditLogEntry logEntry, Date date){
            logEntry.setActionDateTime(date);
        }

        private void setActionDateTime(Date date){
            this.actionDateTime = date;
        }

        public void addMnemonic(String name, String value){
            mnemonics.add(new Mnemonic(name, value));
        }

    }

    /**
     * Sends audit log entries
     * @param auditLogEntries audit log entries
     */
    public static void sendAuditLogEntries(List<E1MAuditLogEntry> auditLogEntries) {

        IApplicationComponentAPI apiProvider = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // When there is no API or user context, the entries are dropped without being stamped or
        // sent.
        if (apiProvider == null || apiProvider.getUserContext() == null) {
            return;
        }

        // Every entry gets the same send-time stamp, replacing any earlier one. A null list throws
        // here.
        for(E1MAuditLogEntry entry : auditLogEntries){
            E1MAuditLogEntry.stampActionDateTime(entry, new Date());
        }

        WebService webService = (WebService) GeneratedAuditWebServiceAPI.getInstance().sendAuditLogEntries(apiProvider.getUserContext(), auditLogEntries);
        webService.run();

    }

    /**
     * Creates an audit log entry from a {@link E1MEntryType}
     * @param type The type of entry that is to be created
     * @return An entry with the type set
     */
    public static E1MAuditLogEntry createAuditLogEntry(E1MEntryType type){
        return new E1MAuditLogEntry(type);
    }

    /**
     * Convenience method for reporting the usage of a single audit metric
     * @param metric The event to be recorded
     */
    public static void logFeatureUsage(FeatureTrackingMetric metric) {
        // Passes null targets. reportFeatureUsage forwards that null to the web service request
        // unchanged.
        reportFeatureUsage(metric, null);
    }

    /**
     * Convenience method used to send a single log audit entry
     * @param logEntry The entry to be sent
     */
    public static void sendAuditLogEntry(E1MAuditLogEntry logEntry){
        // The wrapping list is immutable. That is enough here because only the entries are
        // modified, never the list.
        sendAuditLogEntries(Collections.singletonList(logEntry));
    }
}
