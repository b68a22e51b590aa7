package epic.mychart.android.library.api.enums

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.general.PatientAccess
import epic.mychart.android.library.messages.MessagesActivity
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.StringHelper
import java.io.Serializable
import java.util.Date
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

/**
 * Identifies which activity or "screen" of myChart you intend to navigate to when launching myChart.
 */
sealed class WPAPIActivityIdentifier(val feature: DeepLinkFeatureIdentifier?) : Serializable {
    companion object {
        /**
         * Turns the map into a query string that starts with '?'. Pairs keep the map's iteration
         * order, and mapOf keeps insertion order. An empty map gives "" rather than "?", so
         * callers can append the result without checking. Keys are appended as given; only values
         * are encoded.
         */
        private fun buildQuery(params: Map<String, String>): String {
            if (params.isEmpty()) return ""

            val builder = StringBuilder()
            for (key in params.keys) {
                builder.append(key)
                builder.append("=")
                // Values come from iterating the map's own keys, so the lookup never misses.
                // Example: mapOf("id" to "a b", "x" to "1") gives "?id=a%20b&x=1". The replace
                // step makes sure spaces are written as %20, never as '+' or a raw space.
                builder.append(Uri.encode(params[key]).replace(" ", "%20"))
                builder.append("&")
            }
            // Every loop pass appends '&', and the map is non-empty here, so this always strips
            // exactly one trailing separator. The builder is never empty at this point, which
            // keeps the index valid.
            if (builder[builder.length - 1] == '&') builder.deleteCharAt(builder.length - 1)

            return "?$builder"
        }

        /**
         * The getter builds a new list of new instances on every read, so callers should not rely
         * on identity between reads. The list includes Undefined, whose deepLinkUrl is null.
         * Instances built with arguments compare equal only to identifiers holding the same
         * argument values.
         */
        @JvmStatic
        val allCases: List<WPAPIActivityIdentifier>
            get() = listOf(
                Undefined(), AccountDeactivation(), AccountSettings(), AddFlowsheetReadings("String"), Allergies(),
                AppointmentArrivalSetup(), AppointmentAVS("String"), AppointmentNotes("String"), AppointmentList(),
                AppointmentTicketDecline("String"), AppointmentTicketScheduling("String"), AskAQuestion(), BillingAutoPay("String", "String"),
                BillingCustomerService("String", "String"), BillingSummary(), BillingPayment("String", "String"), CareJourneys(), CareTeam(),
                ChangePassword(), ChangeShortcuts(), Claims(), CommunicationPreferences(), ContactVerification(),
                ContinuingCare("String"), Copyright(), CovidStatus(), CustomerService(), DocumentDownload("String", null, null),
                DocumentHub(), DrivingDirections("String", null, null), EcheckIn("String", false), Education(), EducationTableOfContents("String"),
                EducationPoint("String", null, null, null), EmailVerification(),
                Evisit(), FamilyAccess(), FeatureLibrary(), FinancialAssistance(), FutureAppointmentDetails("String"),
                HealthIssues(), HealthLinks(), HealthSummary(), HistoryQuestionnaire(), Immunizations(), InsuranceCard(),
                InsuranceSummary(), InsuranceCoverageDetails(), Letters(), LinkMyAccounts(), ManageLinkedDevices(),
                MedicalAdvice(), Medications(), Messages(), MessageDetails("String"), MobileVerification(), MyChartNowHome(),
                MyDocuments(), OnDemandVideoVisit("String"), OnMyWay(), OpenAttachment("String", null, null),
                PaperlessBilling(), PatientEstimates(), PersonalInformation(), Personalize(), PremiumBilling(),
                PreventiveCare(), PregnancyHubEnroll(), ProviderDetails("String", false, null), ProviderFinder(),
                Questionnaires(), ReportViewer("String"), ResearchStudies(), Scheduling(), ShareEverywhere(), SharingHub(),
                StartVideoVisit("String", false), SymptomChecker(), TestResults(), TestResultDetails("", false), TiffAttachment("String", null, null),
                ToDo(), ToDoChanges(), ToDoChangeDetails("String", "String"), ToDoLinkTask("String", "String"), ToDoOverdue(),
                TrackMyHealth(), TrendsDashboard(), UpcomingOrders(), VideoVisitParticipants())
    }

    open fun deepLinkUrl(): String? {
        return if (feature != null) "epichttp://" + feature.featureString else null
    }

    /**
     * Two identifiers are equal only when they have the same concrete subclass and every member
     * property matches. The property list comes from kotlin-reflect and includes the inherited
     * feature. Subclasses without constructor properties therefore compare equal to any other
     * instance of the same subclass, and allCases entries can be matched with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is WPAPIActivityIdentifier || other::class != this::class) return false
        return !this::class.memberProperties.any { prop ->
            @Suppress("UNCHECKED_CAST")
            val property = prop as KProperty1<Any, *>
            // A property matches if its values are equal or if their toString() output is
            // identical. Values whose types do not override equals, but print the same text, still
            // count as matching. Two nulls match through the first comparison.
            property.get(this) != property.get(other) && property.get(this).toString() != property.get(other).toString()
        }
    }

    /**
     * The hash uses only the concrete class, so every instance of one subclass shares a hash code.
     * This stays consistent with equals, because equal objects always have the same class.
     * Hash-based collections still work, but all instances of one subclass fall into the same
     * bucket.
     */
    override fun hashCode(): Int {
        return this::class.hashCode()
    }

    /**
     * Undefined activity indicator.
     */
    class Undefined : WPAPIActivityIdentifier(null)

    /**
     * A deep link to the account deactivation feature.
     */
    class AccountDeactivation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION)

    /**
     * A deep link to the account settings feature.
     */
    class AccountSettings : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS)

    /**
     * A deep link to the add flowsheet readings feature.
     */
    class AddFlowsheetReadings(val episodeId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("id" to episodeId))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the allergies feature.
     */
    class Allergies : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ALLERGIES)

    /**
     * A deep link to the appointment arrival check-in feature.
     * @param csn The appointment csn
     * @param person The person
     * @param appointmentTime The scheduled time of the appointment
     * @param selfArrivalMechanism A self arrival method to check appointment
     */
    class AppointmentArrivalCheckIn(val csn: String,
                                    val person: IWPPerson,
                                    val appointmentTime: Date,
                                    val selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN) {

        // Without a patient access there are no query parameters
        private fun queryParameters(): Map<String, String> {
            val patientAccess = person as? PatientAccess ?: return HashMap()
            // Both flags are derived from a single mechanism. BLUETOOTH_BEACONS sends
            // isInitiatedWithBeacons=true and USER_INITIATED sends isUserInitiated=true. Any other
            // mechanism sends both as "false". patientIndex is the PatientAccess index written as
            // decimal text.
            return mapOf("csn" to csn,
                    "startTime" to Uri.encode(DateUtil.formatDate(null, appointmentTime, DateUtil.DateFormatType.ISO_8601)),
                    "patientIndex" to patientAccess.patientIndex.toString(),
                    "isInitiatedWithBeacons" to (selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS).toString(),
                    "isUserInitiated" to (selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED).toString())
        }

        /**
         * When the person is not a PatientAccess, buildQuery receives an empty map, so the link is
         * the bare feature URL with no '?'.
         */
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString + buildQuery(queryParameters())
            }

            return null
        }
    }

    /**
     * A deep link to the appointment arrival setup feature.
     */
    class AppointmentArrivalSetup : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP)

    /**
     * A deep link to the past appointment feature (after visit summary).
     */
    class AppointmentAVS(val dat: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("dat" to dat))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the past appointment feature (notes).
     */
    class AppointmentNotes(val dat: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            return AppointmentAVS(dat).deepLinkUrl() + "&submode=notes"
        }
    }

    /**
     * A deep link to the appointments feature.
     */
    class AppointmentList : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENTS)

    /**
     * A deep link to the appointment ticket decline feature.
     */
    class AppointmentTicketDecline(val encryptedTicketId: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE) {
        /**
         * The encrypted ticket id is sent under the key "ticketId", not "tktId" as in
         * AppointmentTicketScheduling.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("ticketId" to encryptedTicketId))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the appointment ticket scheduling feature.
     */
    class AppointmentTicketScheduling(val encryptedTicketId: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING) {
        /**
         * Uses the general scheduling feature, so the fixed workflow=ticket parameter is what
         * selects ticket scheduling. Example: "?workflow=ticket&tktId=T1".
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("workflow" to "ticket", "tktId" to encryptedTicketId))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the ask a question feature.
     */
    class AskAQuestion : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ASK_QUESTION)

    /**
     * A deep link to the billing auto pay feature.
     */
    class BillingAutoPay(val accountId: String?, val context: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_AUTO_PAY) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // Null account or context values still send their keys with empty values. Example:
                // both null give "?ID=&context=". The keys differ from BillingCustomerService,
                // which uses "account".
                val queryParams = mapOf("ID" to accountId.orEmpty(),
                        "context" to context.orEmpty())
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the billing customer service feature.
     */
    class BillingCustomerService(val encryptedAccountId: String, val encryptedBillingContext: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                val queryParams = mapOf("account" to encryptedAccountId, "context" to encryptedBillingContext)
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the billing summary feature.
     */
    class BillingSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING)

    /**
     * A deep link to the billing payment feature.
     */
    class BillingPayment(val accountId: String?, val context: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_PAYMENTS) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // Same parameter names and null handling as BillingAutoPay, so both null give
                // "?ID=&context=".
                val queryParams = mapOf("ID" to accountId.orEmpty(), "context" to context.orEmpty())
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the care journeys feature.
     */
    class CareJourneys : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_JOURNEYS)

    /**
     * A deep link to the care team feature.
     */
    class CareTeam : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_TEAM)

    /**
     * A deep link to the change password feature.
     */
    class ChangePassword : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CHANGE_PASSWORD)

    /**
     * A deep link to the shortcut personalization/options feature.
     */
    class ChangeShortcuts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION)

    /**
     * A deep link to the claims feature.
     */
    class Claims : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CLAIMS)

    /**
     * A deep link to the communication preferences feature.
     */
    class CommunicationPreferences : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES)

    /**
     * A deep link to the contact verification feature.
     */
    class ContactVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION)

    /**
     * A deep link to the continuing care feature.
     */
    class ContinuingCare(val encounterCsn: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTINUING_CARE) {
        /**
         * The encounter CSN is sent under "nowEncounterCSN".
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("nowEncounterCSN" to encounterCsn))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the copyright feature.
     */
    class Copyright : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COPYRIGHT)

    /**
     * A deep link to the covid status feature.
     */
    class CovidStatus : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COVID_STATUS)

    /**
     * A deep link to the customer service feature.
     */
    class CustomerService : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE)

    /**
     * A deep link to the document download feature.
     * @param dcsId Document Data Download ID
     * @param dcsExt Optional additional download information
     * @param orgId Optional org id
     */
    class DocumentDownload(val dcsId: String, val dcsExt: String?, val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // dcsExt and org are always present as keys; null values are sent empty. Example:
                // dcsId "A" alone gives "?dcsId=A&dcsExt=&org=".
                val queryParams = mapOf("dcsId" to dcsId, "dcsExt" to dcsExt.orEmpty(), "org" to orgId.orEmpty())
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the document hub feature.
     */
    class DocumentHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_HUB)

    /**
     * A deep link to the driving directions feature.
     */
    class DrivingDirections(val address: String, val latitude: String?, val longitude: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // Coordinates are sent only as a pair. If either latitude or longitude is null,
                // both are left out and only the address is sent.
                val queryParams =
                        if (latitude != null && longitude != null) {
                            mapOf("address" to address, "latitude" to latitude, "longitude" to longitude)
                        } else {
                            mapOf("address" to address)
                        }

                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the echeckin feature.
     * @param csn the appointment CSN
     * @param isCsnEncrypted boolean that indicates if the csn is already encrypted. Defaults to true.
     */
    class EcheckIn(val csn: String, var isCsnEncrypted: Boolean = true)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ECHECKIN) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // The flag defaults to true here, while the other CSN-carrying subclasses default
                // to false. It is a var, so a change after construction alters later links and
                // equals results.
                val queryParams = mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString())
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the education feature.
     */
    class Education : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION)

    /**
     * A deep link to the education table of contents feature.
     */
    class EducationTableOfContents(val titleId: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION) {
        /**
         * Shares the EDUCATION feature with Education. Only the titleId query tells the two links
         * apart.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("titleId" to titleId))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the education point feature.
     */
    class EducationPoint(val iedId: String, val taskId: String?, val taskInstant: String?, val taskTitle: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION_POINT) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // Null task fields are sent as empty values, so all four keys always appear.
                // Parameter names use "iedID" and "ltkID", which differ in case from the property
                // names.
                val queryParams = mapOf("iedID" to iedId,
                        "ltkID" to taskId.orEmpty(),
                        "ltkInstant" to taskInstant.orEmpty(),
                        "taskTitle" to taskTitle.orEmpty())
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the email verification feature.
     */
    class EmailVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION)

    /**
     * A deep link to the e-Visit feature.
     */
    class Evisit : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EVISIT)

    /**
     * A deep link to the family access feature.
     */
    class FamilyAccess : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FAMILY_ACCESS)

    /**
     * A deep link to the feature library feature.
     */
    class FeatureLibrary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FEATURE_LIBRARY)

    /**
     * A deep link to the financial assistance feature.
     */
    class FinancialAssistance : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE)

    /**
     * A deep link to the future appointment details feature.
     */
    class FutureAppointmentDetails(val csn: String, var isCsnEncrypted: Boolean = false)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            // The encryption flag chooses the parameter name (ecsn or csn) and is not sent as its
            // own value. Example: csn "C1" with the flag set gives "?ecsn=C1".
            val queryKey = if (isCsnEncrypted) "ecsn" else "csn"
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf(queryKey to csn))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the health issues feature.
     */
    class HealthIssues : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_ISSUES)

    /**
     * A deep link to the health links feature.
     */
    class HealthLinks : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_LINKS)

    /**
     * A deep link to the health summary feature.
     */
    class HealthSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_SUMMARY)

    /**
     * A deep link to the history questionnaires feature.
     */
    class HistoryQuestionnaire : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HISTORY_QNR)

    /**
     * A deep link to the immunizations feature.
     */
    class Immunizations : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMMUNIZATIONS)

    /**
     * A deep link to the insurance card feature.
     */
    class InsuranceCard : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_CARD)

    /**
     * A deep link to the insurance summary feature.
     */
    class InsuranceSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_SUMMARY)

    /**
     * A deep link to the insurance coverage feature.
     */
    class InsuranceCoverageDetails : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS)

    /**
     * A deep link to the letters feature.
     */
    class Letters : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LETTERS)

    /**
     * A deep link to the link my accounts feature.
     */
    class LinkMyAccounts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE)

    /**
     * A deep link to the manage linked devices feature.
     */
    class ManageLinkedDevices : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES)

    /**
     * A deep link to the medical advice feature.
     */
    class MedicalAdvice : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICAL_ADVICE)

    /**
     * A deep link to the medications feature.
     */
    class Medications : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICATIONS)

    /**
     * A deep link to the messages feature.
     */
    class Messages : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGES)

    /**
     * A deep link to the message details feature.
     */
    class MessageDetails(val messageId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGE_DETAILS) {
        /**
         * The parameter name comes from MessagesActivity.MESSAGE_ID_KEY, so the link and that
         * activity read the same key.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf(MessagesActivity.MESSAGE_ID_KEY to messageId))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the mobile verification feature.
     */
    class MobileVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION)

    /**
     * A deep link to the mychart now home feature.
     */
    class MyChartNowHome : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME)

    /**
     * A deep link to the my documents feature.
     */
    class MyDocuments : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MY_DOCUMENTS)

    /**
     * A deep link to the on demand video visit feature.
     * @param reasonForVisitId Optionally chooses a reason for visit
     */
    class OnDemandVideoVisit(val reasonForVisitId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH) {
        override fun deepLinkUrl(): String? {
            // A null or empty reason produces no query at all, not empty parameters. The query is
            // built before the feature check, unlike the other subclasses.
            val queryParams =
                    if (StringHelper.isEmpty(reasonForVisitId)) {
                        ""
                    } else {
                        // The same reason id is sent under both rfvId and selRfvId. Example: "R7"
                        // gives "?rfvId=R7&selRfvId=R7".
                        buildQuery(mapOf("rfvId" to reasonForVisitId!!, "selRfvId" to reasonForVisitId!!))
                    }

            return if (feature != null)
                "epichttp://" + feature.featureString + queryParams
            else
                null
        }
    }

    /**
     * A deep link to the on my way feature.
     */
    class OnMyWay : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_MY_WAY)

    /**
     * A deep link to the open attachment feature.
     */
    class OpenAttachment(val dcsId: String, val dcsExt: String?, val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // Same parameters and null handling as DocumentDownload, under the open-attachment
                // feature.
                val queryParams = mapOf("dcsId" to dcsId, "dcsExt" to dcsExt.orEmpty(), "org" to orgId.orEmpty())
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the paperless billing feature.
     */
    class PaperlessBilling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAPERLESS_BILLING)

    /**
     * A deep link to the patient estimates feature.
     */
    class PatientEstimates : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES)

    /**
     * A deep link to the personal information feature.
     */
    class PersonalInformation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION)

    /**
     * A deep link to the personalize feature.
     */
    class Personalize : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONALIZE)

    /**
     * A deep link to the pregnancy hub enrollment feature.
     */
    class PregnancyHubEnroll : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL)

    /**
     * A deep link to the premium billing feature.
     */
    class PremiumBilling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREMIUM_BILLING)

    /**
     * A deep link to the preventive care feature.
     */
    class PreventiveCare : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREVENTIVE_CARE)

    /**
     * A deep link to the provider details feature.
     * @param providerId provider id
     * @param orgId optional organization id
     * @param isProviderIdEncrypted boolean that should be set to indicate if the provider ID is already encrypted
     */
    class ProviderDetails(val providerId: String, val isProviderIdEncrypted: Boolean = false, val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_DETAILS) {
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                // Filtering nulls drops only h2g_org_id, because the other two values are never
                // null. That is what makes the unchecked cast to a non-null value map hold.
                // Example: id "P1" with no org gives "?id=P1&isIdEncrypted=false". With org "O2"
                // it gives "?id=P1&isIdEncrypted=false&h2g_org_id=O2".
                @Suppress("UNCHECKED_CAST")
                val queryParams: Map<String, String> =
                        mapOf("id" to providerId,
                                "isIdEncrypted" to isProviderIdEncrypted.toString(),
                                "h2g_org_id" to orgId)
                        .filterValues { it != null } as Map<String, String>
                "epichttp://" + feature.featureString + buildQuery(queryParams)
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the provider finder feature.
     */
    class ProviderFinder : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_FINDER)

    /**
     * A deep link to the questionnaires feature.
     */
    class Questionnaires : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.QUESTIONNAIRES)

    /**
     * A deep link to the research studies feature.
     */
    class ResearchStudies : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.RESEARCH_STUDIES)

    /**
     * A deep link to the report viewer feature.
     * @param reportMnemonic id of the report to be launched to
     */
    class ReportViewer(val reportMnemonic: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REPORT_VIEWER) {
        /**
         * The report mnemonic is passed as the only parameter, percent-encoded by buildQuery.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("reportMnemonic" to reportMnemonic))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the scheduling feature.
     */
    class Scheduling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING)

    /**
     * A deep link to the share everywhere feature.
     */
    class ShareEverywhere : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE)

    /**
     * A deep link to the sharing hub feature.
     */
    class SharingHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARING_HUB)

    /**
     * A deep link to the start video visit feature.
     * @param csn csn of the video visit
     * @param isCsnEncrypted boolean that indicates if the csn is already encrypted. Defaults to false.
     */
    class StartVideoVisit(val csn: String, var isCsnEncrypted: Boolean = false)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.START_VIDEO_VISIT) {
        /**
         * The flag is always sent as the text "true" or "false", next to the csn.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString()))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the symptom checker feature.
     */
    class SymptomChecker : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER)

    /**
     * A deep link to the test results feature.
     */
    class TestResults : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULTS)

    /**
     * A deep link to the test result details feature.
     * @param orderId id of the test result order
     * @param isOrderIdEncrypted boolean that indicates if the order ID is already encrypted. Defaults to false.
     */
    class TestResultDetails(val orderId: String, var isOrderIdEncrypted: Boolean = false)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL) {
        /**
         * orderId is sent as given, and the flag is always sent as "true" or "false".
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("orderId" to orderId, "isOrderIdEncrypted" to isOrderIdEncrypted.toString()))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the tiff attachment feature.
     * @param dcsId document download id
     * @param dcsExt optional additional file info
     * @param orgId optional org id
     */
    class TiffAttachment(val dcsId: String, val dcsExt: String?, val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT) {
        /**
         * Same parameters and null handling as DocumentDownload and OpenAttachment, under the
         * tiff-attachment feature.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("dcsId" to dcsId, "dcsExt" to dcsExt.orEmpty(), "org" to orgId.orEmpty()))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the todo feature.
     */
    class ToDo : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO)

    /**
     * A deep link to the todo changes feature.
     */
    class ToDoChanges : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGES)

    /**
     * A deep link to the todo change details feature.
     */
    class ToDoChangeDetails(val changeId: String, val changeDAT: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS) {
        /**
         * Both ids are required and always sent, in the order changeId, then changeDAT.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("changeId" to changeId, "changeDAT" to changeDAT))
            } else {
                null
            }
        }
    }


    /**
     * A deep link to the todo link task feature.
     */
    class ToDoLinkTask(val ltkID: String, val ltkInstant: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_LINK_TASK) {
        /**
         * Both task fields are required and always sent, in the order ltkID, then ltkInstant.
         */
        override fun deepLinkUrl(): String? {
            return if (feature != null) {
                "epichttp://" + feature.featureString + buildQuery(mapOf("ltkID" to ltkID, "ltkInstant" to ltkInstant))
            } else {
                null
            }
        }
    }

    /**
     * A deep link to the todo overdue feature.
     */
    class ToDoOverdue : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_OVERDUE)

    /**
     * A deep link to the track my health feature.
     */
    class TrackMyHealth : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH)

    /**
     * A deep link to the trends dashboard feature.
     */
    class TrendsDashboard : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRENDS_DASHBOARD)

    /**
     * A deep link to the upcoming orders feature.
     */
    class UpcomingOrders : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.UPCOMING_ORDERS)

    /**
     * A deep link to the video visit participants feature.
     */
    class VideoVisitParticipants :
            WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS)
}
