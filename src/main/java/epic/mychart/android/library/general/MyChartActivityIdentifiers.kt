/*
 * Resolves deep link feature strings to a routing decision. Each constant of the enum carries one
 * or more alias strings from DeepLinkFeatureIdentifier, a getApiActivity function that turns a
 * DeepLink's query parameters into a WPAPIActivityIdentifier, and a baseFeature that names the
 * BaseFeatureType destination. A caller first resolves a string with getEnum, which scans the
 * constants in declaration order, and then asks the resolved constant for its activity and its
 * feature. Constants that take parameters read the map from deepLink.buildQueryParams() and put
 * empty strings or false in place of absent keys, while the simple ones ignore the link. A few
 * baseFeature values are getters that consult Session on every read, so their result follows the
 * current session state rather than a value fixed when the enum is initialized.
 */
package epic.mychart.android.library.general

import android.net.Uri

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.SupportedFeature

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.StringHelper

import java.util.Locale

/**
 * Identifiers for the deep link types supported in the app. Each value maps one or more deep link feature strings
 * to the API activity and the base feature the user is routed to.
 */
enum class MyChartActivityIdentifiers(val values: Array<String>?) {
    /**
     * The alias array is empty, so getEnum never matches this constant and its featureString is
     * null. Both members return the unsupported values whatever link is passed.
     */
    UNSUPPORTED(arrayOf()) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.UNSUPPORTED
    },
    /**
     * This is a single-alias entry whose activity takes no parameters, so the deep link argument
     * is ignored.
     */
    ACCOUNT_DEACTIVATION(arrayOf(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.AccountDeactivation()
        override val baseFeature = BaseFeatureType.ACCOUNT_DEACTIVATION

    },
    /**
     * This constant claims only the first account settings alias. ACCOUNT_SETTINGS2 and
     * ACCOUNT_SETTINGS3 resolve to MOBILE_ACCOUNT_SETTINGS, which routes to a different base
     * feature.
     */
    ACCOUNT_SETTINGS(arrayOf(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.AccountSettings()
        override val baseFeature = BaseFeatureType.ACCOUNT_SETTINGS

    },
    ADD_FLOWSHEET_READINGS(
        arrayOf(
            DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS.featureString,
            DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS2.featureString
        )
    ) {
        // A link without an id key still yields AddFlowsheetReadings, with an empty id rather than
        // Undefined. Either of the two aliases above leads here.
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            val flowsheetId = queryParams["id"] ?: ""

            return WPAPIActivityIdentifier.AddFlowsheetReadings(flowsheetId)
        }
        override val baseFeature = BaseFeatureType.ADD_FLOWSHEET_READINGS
    },
    ALLERGIES(
        arrayOf(
            DeepLinkFeatureIdentifier.ALLERGIES.featureString,
            DeepLinkFeatureIdentifier.ALLERGIES2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Allergies()
        // ALLERGIES, HEALTH_ISSUES, IMMUNIZATIONS and HEALTH_SUMMARY all share HEALTH_SUMMARY as
        // base feature, so only their activity identifiers differ.
        override val baseFeature = BaseFeatureType.HEALTH_SUMMARY

    },
    APPOINTMENT_ARRIVAL_CHECKIN(
        arrayOf(
            DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN.featureString,
            DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN2.featureString
        )
    ) {
        // This delegates to the private helper below, which is visible only inside this constant's
        // body.
        override fun getApiActivity(deepLink: DeepLink) = createCheckInActivity(deepLink.buildQueryParams())
        override val baseFeature = BaseFeatureType.APPOINTMENT_ARRIVAL_CHECKIN

        // Builds the check-in activity only when every required input is present. Any missing or
        // unusable piece returns Undefined instead of a partial identifier. The checks run from
        // cheapest to most costly: the index sentinel first, then date parsing, then csn, and the
        // Session lookup last.
        private fun createCheckInActivity(queryParams: Map<String, String>): WPAPIActivityIdentifier {
            // A value of -1 marks an absent patientIndex. A link without that key therefore
            // defaults to -1 and is turned into Undefined by the check just below.
            val patientIndex = (queryParams["patientIndex"] ?: "-1").toInt()
            // Kotlin's String.toBoolean is true only for "true" in any letter case. For example,
            // "TRUE" gives true, while "1" or "yes" give false. Absent keys default to false.
            val isInitiatedWithBeacons = (queryParams["isInitiatedWithBeacons"] ?: "false").toBoolean()
            val isUserInitiated = (queryParams["isUserInitiated"] ?: "false").toBoolean()

            if (patientIndex == -1) {
                return WPAPIActivityIdentifier.Undefined()
            }

            // startTime is percent-decoded with Uri.decode and then parsed as ISO 8601. If
            // stringToDate yields null, the whole link resolves to Undefined.
            val appointmentStartTime = DateUtil.stringToDate(Uri.decode(queryParams["startTime"]), DateUtil.DateFormatType.ISO_8601)
                    ?: return WPAPIActivityIdentifier.Undefined()

            // Unlike most entries, a missing csn here is not replaced by an empty string. It makes
            // the result Undefined.
            val appointmentCSN = queryParams["csn"] ?: return WPAPIActivityIdentifier.Undefined()

            // The parsed index selects the patient's access from Session. A null result gives
            // Undefined, so an index that is present but unknown still fails cleanly.
            val patientAccess = Session.getPatientAccess(patientIndex) ?: return WPAPIActivityIdentifier.Undefined()

            // The beacon flag takes precedence over the user flag. With
            // isInitiatedWithBeacons=true and isUserInitiated=true the mechanism is
            // BLUETOOTH_BEACONS, and with both false it is GEOLOCATION.
            val checkinMechanism = when {
                isInitiatedWithBeacons -> WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS
                isUserInitiated -> WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED
                else -> WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION
            }

            // All four values are non-null at this point because each earlier failure has already
            // returned.
            return WPAPIActivityIdentifier.AppointmentArrivalCheckIn(appointmentCSN, patientAccess, appointmentStartTime, checkinMechanism)
        }
    },
    /**
     * A single alias gives an activity without parameters; the link is ignored.
     */
    APPOINTMENT_ARRIVAL_SETUP(arrayOf(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.AppointmentArrivalSetup()
        override val baseFeature = BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP
    },
    /**
     * The APPOINTMENTS and VISITS aliases both resolve here, so either string opens the same
     * appointment list.
     */
    APPOINTMENT_LIST(
        arrayOf(
            DeepLinkFeatureIdentifier.APPOINTMENTS.featureString,
            DeepLinkFeatureIdentifier.VISITS.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.AppointmentList()
        override val baseFeature = BaseFeatureType.APPOINTMENTS_LIST
    },
    APPOINTMENT_TICKET_DECLINE(arrayOf(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE.featureString)) {
        // An absent ticketId becomes an empty string; the decline activity is still built.
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            val ticketId = queryParams["ticketId"] ?: ""

            return WPAPIActivityIdentifier.AppointmentTicketDecline(ticketId)
        }
        override val baseFeature = BaseFeatureType.APPOINTMENT_TICKET_DECLINE
    },
    APP_PREFERENCES(arrayOf(DeepLinkFeatureIdentifier.APP_PREFERENCES.featureString)) {
        // The activity is Undefined, yet the constant still names its own base feature,
        // APP_PREFERENCES.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.APP_PREFERENCES

    },
    ASK_QUESTION(arrayOf(DeepLinkFeatureIdentifier.ASK_QUESTION.featureString)) {
        // Ask-a-question ignores all query parameters.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.AskAQuestion()
        override val baseFeature = BaseFeatureType.ASK_QUESTION
    },
    ASK_QUESTIONNAIRE(
        arrayOf(
            DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE.featureString,
            DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Deep linking into an existing questionnaire is not supported.
            return WPAPIActivityIdentifier.Undefined()
        }
        // The base feature is still set even though the activity above is always Undefined.
        override val baseFeature = BaseFeatureType.ASK_QUESTIONNAIRE
    },
    BILLING_AUTO_PAY_SIGNUP(arrayOf(DeepLinkFeatureIdentifier.BILLING_AUTO_PAY.featureString)) {
        // Both accountId and context default to empty strings when absent. BILLING_PAYMENT reads
        // the same two keys.
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            val accountId = queryParams["accountId"] ?: ""
            val context = queryParams["context"] ?: ""

            return WPAPIActivityIdentifier.BillingAutoPay(accountId, context)
        }
        override val baseFeature = BaseFeatureType.BILLING_AUTO_PAY_SIGNUP
    },
    BILLING_CUSTOMER_SERVICE(arrayOf(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            // This entry reads the key "account", while the auto-pay and payment entries read
            // "accountId". Both values default to empty strings.
            val accountId = queryParams["account"] ?: ""
            val context = queryParams["context"] ?: ""

            return WPAPIActivityIdentifier.BillingCustomerService(accountId, context)
        }
        override val baseFeature = BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE
    },
    BILLING_DETAILS(arrayOf(DeepLinkFeatureIdentifier.BILLING_DETAILS.featureString)) {
        // The billing details link produces Undefined and relies on its base feature only.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.BILLING_DETAILS
    },
    BILLING_PAYMENT(arrayOf(DeepLinkFeatureIdentifier.BILLING_PAYMENTS.featureString)) {
        // This reads the same accountId and context keys as BILLING_AUTO_PAY_SIGNUP but builds a
        // BillingPayment activity.
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            val accountId = queryParams["accountId"] ?: ""
            val context = queryParams["context"] ?: ""

            return WPAPIActivityIdentifier.BillingPayment(accountId, context)
        }
        override val baseFeature = BaseFeatureType.BILLING_PAYMENTS
    },
    /**
     * BILLING and BILLING2 both route to the billing accounts list.
     */
    BILLING_SUMMARY(
        arrayOf(
            DeepLinkFeatureIdentifier.BILLING.featureString,
            DeepLinkFeatureIdentifier.BILLING2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.BillingSummary()
        override val baseFeature = BaseFeatureType.BILLING_ACCOUNTS_LIST
    },
    BLOB_SCAN_PDF(arrayOf(DeepLinkFeatureIdentifier.BLOB_SCAN_PDF.featureString)) {
        // This entry has no activity identifier; it supplies only its base feature.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.BLOB_SCAN_PDF
    },
    CARE_JOURNEYS(arrayOf(DeepLinkFeatureIdentifier.CARE_JOURNEYS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.CareJourneys()
        // GENERIC_MO_JUMP is the base feature shared by many constants here, such as CLAIMS, the
        // insurance entries, PROVIDER_FINDER and RESEARCH_STUDIES. For these constants only the
        // activity identifier differs.
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * CARE_TEAM and CARE_TEAM2 share one parameterless activity.
     */
    CARE_TEAM(
        arrayOf(
            DeepLinkFeatureIdentifier.CARE_TEAM.featureString,
            DeepLinkFeatureIdentifier.CARE_TEAM2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.CareTeam()
        override val baseFeature = BaseFeatureType.CARE_TEAM_ACTIVITY
    },
    CHANGE_PASSWORD(arrayOf(DeepLinkFeatureIdentifier.CHANGE_PASSWORD.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ChangePassword()
        override val baseFeature = BaseFeatureType.CHANGE_PASSWORD
    },
    /**
     * The shortcut personalization alias resolves to a constant with a different name,
     * CHANGE_SHORTCUTS.
     */
    CHANGE_SHORTCUTS(arrayOf(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ChangeShortcuts()
        override val baseFeature = BaseFeatureType.SHORTCUT_PERSONALIZATION
    },
    CLAIMS(arrayOf(DeepLinkFeatureIdentifier.CLAIMS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Claims()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * Both communication preference aliases route through GENERIC_MO_JUMP.
     */
    COMMUNICATION_PREFERENCES(
        arrayOf(
            DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES.featureString,
            DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.CommunicationPreferences()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * Three aliases, including the linked variant, resolve to the same LinkMyAccounts activity.
     */
    COMMUNITY_MANAGE(
        arrayOf(
            DeepLinkFeatureIdentifier.COMMUNITY_MANAGE.featureString,
            DeepLinkFeatureIdentifier.COMMUNITY_MANAGE2.featureString,
            DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.LinkMyAccounts()
        override val baseFeature = BaseFeatureType.COMMUNITY_MANAGE
    },
    CONTACT_VERIFICATION(arrayOf(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ContactVerification()
        override val baseFeature = BaseFeatureType.CONTACT_VERIFICATION
    },
    CONTINUING_CARE(arrayOf(DeepLinkFeatureIdentifier.CONTINUING_CARE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            // The key is read with the exact casing nowEncounterCSN; other spellings fall back to
            // an empty string.
            val nowEncounterCsn = queryParams["nowEncounterCSN"] ?: ""

            return WPAPIActivityIdentifier.ContinuingCare(nowEncounterCsn)
        }
        override val baseFeature = BaseFeatureType.CONTINUING_CARE
    },
    COPYRIGHT(arrayOf(DeepLinkFeatureIdentifier.COPYRIGHT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Copyright()
        override val baseFeature = BaseFeatureType.COPYRIGHT
    },
    /**
     * This is a single alias with a parameterless activity.
     */
    COVID_STATUS(arrayOf(DeepLinkFeatureIdentifier.COVID_STATUS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.CovidStatus()
        override val baseFeature = BaseFeatureType.COVID_STATUS
    },
    /**
     * CUSTOMER_SERVICE and CUSTOMER_SERVICE2 both go to GET_CUSTOMER_SERVICE, which differs from
     * the billing customer service feature.
     */
    CUSTOMER_SERVICE(
        arrayOf(
            DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.featureString,
            DeepLinkFeatureIdentifier.CUSTOMER_SERVICE2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.CustomerService()
        override val baseFeature = BaseFeatureType.GET_CUSTOMER_SERVICE
    },
    CUSTOM_MODE(arrayOf(DeepLinkFeatureIdentifier.CUSTOM_MODE.featureString)) {
        // This entry is routed by its base feature only.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.CUSTOM_MODE
    },
    /**
     * Like CUSTOM_MODE, this entry returns Undefined and is routed by baseFeature alone.
     */
    BUTTON_SANDBOX(arrayOf(DeepLinkFeatureIdentifier.BUTTON_SANDBOX.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.BUTTON_SANDBOX
    },
    DEBUG_APPOINTMENT_MONITORING(arrayOf(DeepLinkFeatureIdentifier.DEBUG_APPOINTMENT_MONITORING.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        // The debug alias maps to the base feature TEST_APPOINTMENT_MONITORING.
        override val baseFeature = BaseFeatureType.TEST_APPOINTMENT_MONITORING
    },
    DOCUMENT_DOWNLOAD(arrayOf(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // DOCUMENT_DOWNLOAD, OPEN_ATTACHMENT and TIFF_ATTACHMENT read the same three keys,
            // dcsId, dcsExt and org, each defaulting to an empty string. They differ only in the
            // activity type they build.
            val queryParams = deepLink.buildQueryParams()

            val dcsId = queryParams["dcsId"] ?: ""
            val dcsExt = queryParams["dcsExt"] ?: ""
            val org = queryParams["org"] ?: ""

            return WPAPIActivityIdentifier.DocumentDownload(dcsId, dcsExt, org)
        }
        override val baseFeature = BaseFeatureType.DOCUMENT_DOWNLOAD
    },
    DOCUMENT_HUB(arrayOf(DeepLinkFeatureIdentifier.DOCUMENT_HUB.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.DocumentHub()
        override val baseFeature = BaseFeatureType.DOCUMENT_HUB
    },
    DRIVING_DIRECTIONS(arrayOf(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // The address is read into a value called name and defaults to an empty string.
            val name = queryParams["address"] ?: ""
            // latitude and longitude are not defaulted; they stay null when absent and are passed
            // as named arguments.
            val lat = queryParams["latitude"]
            val long = queryParams["longitude"]

            return WPAPIActivityIdentifier.DrivingDirections(name, latitude = lat, longitude = long)
        }
        override val baseFeature = BaseFeatureType.DRIVING_DIRECTIONS
    },
    ECHECKIN(arrayOf(DeepLinkFeatureIdentifier.ECHECKIN.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // An absent csn becomes an empty string rather than Undefined.
            val queryParams = deepLink.buildQueryParams()
            val csn = queryParams["csn"] ?: ""
            // The encryption flag comes only from the explicit parameter, so an absent flag or any
            // value other than "true" (in any case) gives false. FUTURE_APPOINTMENT_DETAILS, by
            // contrast, also infers it from whether csn parses.
            val isCsnEncrypted = queryParams["isCsnEncrypted"]?.toBoolean() ?: false

            return WPAPIActivityIdentifier.EcheckIn(csn, isCsnEncrypted)
        }
        override val baseFeature = BaseFeatureType.ECHECKIN
    },
    EDUCATION(arrayOf(DeepLinkFeatureIdentifier.EDUCATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            val titleId = queryParams["titleId"]

            // isNullOrEmpty treats a missing titleId and an empty one the same way, so both give
            // the general Education activity. Only a non-empty titleId leads to the table of
            // contents for that title.
            return if(titleId.isNullOrEmpty()) {
                WPAPIActivityIdentifier.Education()
            }
            else {
                WPAPIActivityIdentifier.EducationTableOfContents(queryParams["titleId"] ?: "")
            }
        }

        override val baseFeature = BaseFeatureType.EDUCATION
    },
    EDUCATION_POINT(arrayOf(DeepLinkFeatureIdentifier.EDUCATION_POINT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // All four keys default to empty strings, so the activity is always built even when
            // the link carries none of them.
            val queryParams = deepLink.buildQueryParams()

            val iedId = queryParams["iedId"] ?: ""
            val ltkID = queryParams["ltkID"] ?: ""
            val ltkInstant = queryParams["ltkInstant"] ?: ""
            val taskTitle = queryParams["taskTitle"] ?: ""

            return WPAPIActivityIdentifier.EducationPoint(iedId, ltkID, ltkInstant, taskTitle)
        }
        override val baseFeature = BaseFeatureType.EDUCATION_POINT
    },
    EMAIL_VERIFICATION(arrayOf(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.EmailVerification()
        override val baseFeature = BaseFeatureType.EMAIL_VERIFICATION
    },
    /**
     * Four aliases lead to the same e-visit activity and feature.
     */
    E_VISIT(
        arrayOf(
            DeepLinkFeatureIdentifier.EVISIT.featureString,
            DeepLinkFeatureIdentifier.EVISIT2.featureString,
            DeepLinkFeatureIdentifier.EVISIT3.featureString,
            DeepLinkFeatureIdentifier.EVISIT4.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Evisit()
        override val baseFeature = BaseFeatureType.EVISIT
    },
    /**
     * FAMILY_ACCESS and FAMILY_ACCESS2 share one parameterless activity.
     */
    FAMILY_ACCESS(
        arrayOf(
            DeepLinkFeatureIdentifier.FAMILY_ACCESS.featureString,
            DeepLinkFeatureIdentifier.FAMILY_ACCESS2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.FamilyAccess()
        override val baseFeature = BaseFeatureType.FAMILY_ACCESS

    },
    /**
     * Three aliases resolve here. None builds an activity, so routing rests on FDI_LINK_ACTIVITY.
     */
    FDI(
        arrayOf(
            DeepLinkFeatureIdentifier.FDI.featureString,
            DeepLinkFeatureIdentifier.FDI2.featureString,
            DeepLinkFeatureIdentifier.FDI3.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.FDI_LINK_ACTIVITY
    },
    FEATURE_LIBRARY(arrayOf(DeepLinkFeatureIdentifier.FEATURE_LIBRARY.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.FeatureLibrary()
        // This shares GENERIC_MO_JUMP with the other feature-specific jumps.
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * Both financial assistance aliases lead to the same parameterless activity.
     */
    FINANCIAL_ASSISTANCE(
        arrayOf(
            DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE.featureString,
            DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.FinancialAssistance()
        override val baseFeature = BaseFeatureType.FINANCIAL_ASSISTANCE
    },
    FUTURE_APPOINTMENT_DETAILS(arrayOf(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // ecsn takes priority over csn, and an empty string is used when neither key is
            // present.
            val csnString = queryParams["ecsn"] ?: queryParams["csn"] ?: ""
            // The id counts as encrypted if it came from ecsn or if it does not parse as a Long.
            // For example, csn=12345 gives false, csn=ab12 gives true, ecsn=12345 gives true, and
            // a link with neither key gives "" and therefore true.
            val isCsnEncrypted = queryParams["ecsn"] != null || csnString.toLongOrNull() == null

            return WPAPIActivityIdentifier.FutureAppointmentDetails(csnString, isCsnEncrypted)
        }
        override val baseFeature = BaseFeatureType.FUTURE_APPOINTMENT
    },
    HEALTH_ISSUES(
        arrayOf(
            DeepLinkFeatureIdentifier.HEALTH_ISSUES.featureString,
            DeepLinkFeatureIdentifier.HEALTH_ISSUES2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.HealthIssues()
        // Health issues open the same base feature as the health summary.
        override val baseFeature = BaseFeatureType.HEALTH_SUMMARY

    },
    HEALTH_LINKS(arrayOf(DeepLinkFeatureIdentifier.HEALTH_LINKS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.HealthLinks()
        // This is a single alias with a parameterless activity.
        override val baseFeature = BaseFeatureType.HEALTH_LINKS
    },
    HEALTH_SUMMARY(
        arrayOf(
            DeepLinkFeatureIdentifier.HEALTH_SUMMARY.featureString,
            DeepLinkFeatureIdentifier.HEALTH_SUMMARY2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.HealthSummary()
        override val baseFeature = BaseFeatureType.HEALTH_SUMMARY

    },
    HEALTH_REMINDERS(arrayOf(DeepLinkFeatureIdentifier.HEALTH_REMINDERS.featureString)) {
        // The activity is always Undefined; only the base feature below varies.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        //deep link to health reminders diverts to a feature that depends on what the server supports.
        override val baseFeature: BaseFeatureType
            get() = when {
                // The getter runs on every read. This null branch must stay first, because the
                // later branches dereference Session.getServer() with !! and depend on null
                // already having been handled here.
                Session.getServer() == null -> BaseFeatureType.UNSUPPORTED

                //Orgs with preventive care go there
                Session.getServer()!!.isFeatureAvailable(SupportedFeature.LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT) -> BaseFeatureType.PREVENTIVE_CARE

                !Session.getServer()!!.isFeatureAvailable(SupportedFeature.HOME_PAGE) -> TODO.baseFeature

                else -> BaseFeatureType.HEALTH_REMINDERS_LIST
            }
    },
    HISTORY_QUESTIONNAIRE(arrayOf(DeepLinkFeatureIdentifier.HISTORY_QNR.featureString)) {
        // The history questionnaire alias uses a parameterless activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.HistoryQuestionnaire()
        override val baseFeature = BaseFeatureType.HISTORY_QUESTIONNAIRE
    },
    IMMUNIZATIONS(
        arrayOf(
            DeepLinkFeatureIdentifier.IMMUNIZATIONS.featureString,
            DeepLinkFeatureIdentifier.IMMUNIZATIONS2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Immunizations()
        // Immunizations share the HEALTH_SUMMARY base feature with the other health summary
        // entries.
        override val baseFeature = BaseFeatureType.HEALTH_SUMMARY
    },
    IMPLANTS(arrayOf(DeepLinkFeatureIdentifier.IMPLANTS.featureString)) {
        // There is no activity here; this entry relies on GENERIC_MO_JUMP alone.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    INSURANCE_CARD(arrayOf(DeepLinkFeatureIdentifier.INSURANCE_CARD.featureString)) {
        // INSURANCE_CARD, INSURANCE_COVERAGE_DETAILS and INSURANCE_SUMMARY all use GENERIC_MO_JUMP
        // and differ only by activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.InsuranceCard()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    INSURANCE_COVERAGE_DETAILS(arrayOf(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.InsuranceCoverageDetails()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    INSURANCE_SUMMARY(arrayOf(DeepLinkFeatureIdentifier.INSURANCE_SUMMARY.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.InsuranceSummary()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    LEGACY_GENERAL_QUESTIONNAIRE(arrayOf(DeepLinkFeatureIdentifier.LEGACY_GENERAL_QNR.featureString)) {
        // The legacy entries from here through LEGACY_SEND_CUSTOMER_SERVICE_MESSAGE all return
        // Undefined and carry only a base feature.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.LEGACY_GENERAL_QUESTIONNAIRE
    },
    LEGACY_GET_MEDICAL_ADVICE(arrayOf(DeepLinkFeatureIdentifier.LEGACY_MEDICAL_ADVICE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.LEGACY_GET_MEDICAL_ADVICE
    },
    LEGACY_INSURANCE_CARDS(arrayOf(DeepLinkFeatureIdentifier.LEGACY_INSURANCE_CARDS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        // The legacy insurance cards alias routes to INSURANCE_LEGACY rather than a
        // LEGACY_-prefixed feature.
        override val baseFeature = BaseFeatureType.INSURANCE_LEGACY
    },
    LEGACY_MESSAGE_DETAIL(arrayOf(DeepLinkFeatureIdentifier.LEGACY_MESSAGE_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.LEGACY_MESSAGE_DETAIL
    },
    LEGACY_SEND_CUSTOMER_SERVICE_MESSAGE(arrayOf(DeepLinkFeatureIdentifier.LEGACY_CUSTOMER_SERVICE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        // The legacy customer service alias routes to LEGACY_GET_CUSTOMER_SERVICE.
        override val baseFeature = BaseFeatureType.LEGACY_GET_CUSTOMER_SERVICE
    },
    LETTERS(arrayOf(DeepLinkFeatureIdentifier.LETTERS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Letters()
        // This is a single alias with a parameterless activity.
        override val baseFeature = BaseFeatureType.LETTERS

    },
    /**
     * The SWITCH_ORG alias also resolves to this constant, so switching organization and logging
     * out yield the same routing.
     */
    LOGOUT(arrayOf(DeepLinkFeatureIdentifier.LOGOUT.featureString, DeepLinkFeatureIdentifier.SWITCH_ORG.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.LOGOUT
    },
    GOTO_SIGNUP(arrayOf(DeepLinkFeatureIdentifier.GOTO_SIGNUP.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        // GOTO_SIGNUP is a separate constant but also routes to the LOGOUT base feature with an
        // Undefined activity.
        override val baseFeature = BaseFeatureType.LOGOUT
    },
    MANAGE_LINKED_DEVICES(arrayOf(DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES.featureString)) {
        // The managed linked devices activity uses the shared GENERIC_MO_JUMP base feature.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ManageLinkedDevices()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP

    },
    /**
     * The EDUCATION_QUESTION alias resolves here as well, so it opens medical advice rather than
     * education.
     */
    MEDICAL_ADVICE(
        arrayOf(
            DeepLinkFeatureIdentifier.MEDICAL_ADVICE.featureString,
            DeepLinkFeatureIdentifier.EDUCATION_QUESTION.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.MedicalAdvice()
        override val baseFeature = BaseFeatureType.GET_MEDICAL_ADVICE
    },
    MEDICATIONS(
        arrayOf(
            DeepLinkFeatureIdentifier.MEDICATIONS.featureString,
            DeepLinkFeatureIdentifier.MEDICATIONS2.featureString
        )
    ) {
        // Both medication aliases lead to the medications list.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Medications()
        override val baseFeature = BaseFeatureType.MEDICATIONS_LIST
    },
    MESSAGES(
        arrayOf(
            DeepLinkFeatureIdentifier.MESSAGES.featureString,
            DeepLinkFeatureIdentifier.MESSAGES2.featureString
        )
    ) {
        // MESSAGES and MESSAGES2 open the message list without parameters.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Messages()
        override val baseFeature = BaseFeatureType.MESSAGES_LIST
    },
    /**
     * The conversation details alias shares this constant with the two message detail aliases.
     */
    MESSAGE_DETAIL(
        arrayOf(
            DeepLinkFeatureIdentifier.MESSAGE_DETAILS.featureString,
            DeepLinkFeatureIdentifier.MESSAGE_DETAILS2.featureString,
            DeepLinkFeatureIdentifier.CONVERSATION_DETAILS.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // id is preferred, then mid, then an empty string. For example, a link with only
            // mid=42 gives MessageDetails("42").
            val id = queryParams["id"]?: (queryParams["mid"]?: "")
            return WPAPIActivityIdentifier.MessageDetails(id)
        }
        override val baseFeature = BaseFeatureType.MESSAGE_DETAIL
    },
    MOBILE_ACCOUNT_SETTINGS(
        arrayOf(
            DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2.featureString,
            DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS3.featureString
        )
    ) {
        // The activity is Undefined, and routing goes to MOBILE_ACCOUNT_SETTINGS.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.MOBILE_ACCOUNT_SETTINGS

    },
    MOBILE_APP_REVIEW(arrayOf(DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.featureString)) {
        // App review carries only its base feature.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.MOBILE_APP_REVIEW
    },
    MOBILE_PERSONALIZE(arrayOf(DeepLinkFeatureIdentifier.PERSONALIZE.featureString)) {
        // The personalize alias maps to the PERSONALIZE base feature.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Personalize()
        override val baseFeature =  BaseFeatureType.PERSONALIZE
    },
    MOBILE_VERIFICATION(arrayOf(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION.featureString)) {
        // This is a single alias with a parameterless activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.MobileVerification()
        override val baseFeature =  BaseFeatureType.MOBILE_VERIFICATION
    },
    /**
     * MY_DOCUMENTS and MY_DOCUMENTS2 share one activity and feature.
     */
    MY_DOCUMENTS(
        arrayOf(
            DeepLinkFeatureIdentifier.MY_DOCUMENTS.featureString,
            DeepLinkFeatureIdentifier.MY_DOCUMENTS2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.MyDocuments()
        override val baseFeature = BaseFeatureType.MY_DOCUMENTS
    },
    MYCHART_HOME(arrayOf(DeepLinkFeatureIdentifier.MYCHART_HOME.featureString)) {
        // The home link yields Undefined together with GENERIC_MO_JUMP.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP

    },
    /**
     * Both home aliases lead to MyChartNowHome.
     */
    MYCHART_NOW_HOME(
        arrayOf(
            DeepLinkFeatureIdentifier.MYCHART_NOW_HOME.featureString,
            DeepLinkFeatureIdentifier.MYCHART_NOW_HOME2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.MyChartNowHome()
        override val baseFeature = BaseFeatureType.MYCHART_NOW_HOME

    },
    NATIVE_EXTERNAL_PAYMENTS(arrayOf(DeepLinkFeatureIdentifier.NATIVE_EXTERNAL_PAYMENT.featureString)) {
        // The native external payment alias routes to EXTERNAL_PAYMENT_WINDOW with no activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.EXTERNAL_PAYMENT_WINDOW

    },
    NOTIFICATION_PREFERENCES(arrayOf(DeepLinkFeatureIdentifier.NOTIFICATION_PREFERENCES.featureString)) {
        // PERSONAL_INFORMATION shares this base feature but builds its own activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.NOTIFICATION_PREFERENCES

    },
    ONDEMANDTELEHEALTH(
        arrayOf(
            DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH.featureString,
            DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            //Accepts the reason for visit id as either rfvId or selRfvId.
            val rfvId = queryParams["rfvId"] ?: queryParams["selRfvId"]

            // The id is passed as-is and stays null when neither key is present.
            return WPAPIActivityIdentifier.OnDemandVideoVisit(rfvId)
        }
        // On-demand telehealth routes to QUICKSCHEDULE.
        override val baseFeature = BaseFeatureType.QUICKSCHEDULE
    },
    ONMYWAY(
        arrayOf(
            DeepLinkFeatureIdentifier.ON_MY_WAY.featureString,
            DeepLinkFeatureIdentifier.ON_MY_WAY2.featureString
        )
    ) {
        // ONMYWAY and its second alias share a parameterless activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.OnMyWay()
        override val baseFeature = BaseFeatureType.ONMYWAY
    },
    OPEN_ATTACHMENT(arrayOf(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // This reads the same dcsId, dcsExt and org keys as DOCUMENT_DOWNLOAD, but builds
            // OpenAttachment.
            val queryParams = deepLink.buildQueryParams()

            val dcsId = queryParams["dcsId"] ?: ""
            val dcsExt = queryParams["dcsExt"] ?: ""
            val org = queryParams["org"] ?: ""

            return WPAPIActivityIdentifier.OpenAttachment(dcsId, dcsExt, org)
        }

        override val baseFeature = BaseFeatureType.OPEN_ATTACHMENT
    },
    OPEN_URL(arrayOf(DeepLinkFeatureIdentifier.OPEN_URL.featureString)) {
        // The URL link builds no activity and relies on OPEN_URL.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.OPEN_URL
    },
    ORG_SELECT(arrayOf(DeepLinkFeatureIdentifier.ORG_SELECT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        // The alias is recognized by getEnum, but the routing is UNSUPPORTED, as with TOKEN_LOGIN.
        override val baseFeature = BaseFeatureType.UNSUPPORTED

    },
    /**
     * Both paperless billing aliases route to PAPERLESS_STATEMENTS.
     */
    PAPERLESS_BILLING(
        arrayOf(
            DeepLinkFeatureIdentifier.PAPERLESS_BILLING.featureString,
            DeepLinkFeatureIdentifier.PAPERLESS_BILLING2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.PaperlessBilling()
        override val baseFeature = BaseFeatureType.PAPERLESS_STATEMENTS

    },
    /**
     * Six aliases, covering past appointments, admissions and their notes variants, share this
     * constant. getApiActivity picks notes or AVS per link.
     */
    PAST_APPOINTMENT(arrayOf(
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT.featureString,
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT2.featureString,
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT3.featureString,
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString,
        DeepLinkFeatureIdentifier.PAST_ADMISSION.featureString,
        DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString
    )) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // Notes mode is chosen when the link's featureString is exactly "visitsummary/notes"
            // (compared with case-sensitive ==) or when submode equals "notes". A missing submode
            // makes the nullable equals return false, so, for example, a PAST_ADMISSION link
            // without submode gets AppointmentAVS.
            val isAppointmentNotesMode = deepLink.featureString == "visitsummary/notes"
                    || queryParams["submode"].equals("notes")

            return if (isAppointmentNotesMode) {
                // dat defaults to an empty string in both branches.
                WPAPIActivityIdentifier.AppointmentNotes(queryParams["dat"] ?: "")
            } else {
                WPAPIActivityIdentifier.AppointmentAVS(queryParams["dat"] ?: "")
            }
        }
        override val baseFeature = BaseFeatureType.PAST_APPOINTMENT
    },
    /**
     * Two aliases lead to the patient estimates list.
     */
    PATIENT_ESTIMATES(arrayOf(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES.featureString,
            DeepLinkFeatureIdentifier.PATIENT_ESTIMATES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.PatientEstimates()
        override val baseFeature = BaseFeatureType.PATIENT_ESTIMATES
    },
    PATIENT_ESTIMATES_DETAILS(arrayOf(DeepLinkFeatureIdentifier.PATIENT_ESTIMATE_DETAILS.featureString)) {
        // Estimate details build no activity and route by PATIENT_ESTIMATE_DETAILS alone.
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.PATIENT_ESTIMATE_DETAILS
    },
    PERSONAL_INFORMATION(arrayOf(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.PersonalInformation()
        // This shares NOTIFICATION_PREFERENCES with the NOTIFICATION_PREFERENCES constant, but
        // unlike that constant it builds a PersonalInformation activity.
        override val baseFeature = BaseFeatureType.NOTIFICATION_PREFERENCES
    },
    PREGNANCY_HUB_ENROLL(arrayOf(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.PregnancyHubEnroll()
        override val baseFeature = BaseFeatureType.PREGNANCY_HUB_ENROLL
    },
    /**
     * The four aliases include the auto-pay and payment variants. All of them give the same
     * PremiumBilling activity, and no query parameters are read.
     */
    PREMIUM_BILLING(arrayOf(
        DeepLinkFeatureIdentifier.PREMIUM_BILLING.featureString,
        DeepLinkFeatureIdentifier.PREMIUM_BILLING2.featureString,
        DeepLinkFeatureIdentifier.PREMIUM_BILLING_AUTO_PAY.featureString,
        DeepLinkFeatureIdentifier.PREMIUM_BILLING_PAYMENT.featureString
    )) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.PremiumBilling()
        override val baseFeature = BaseFeatureType.PREMIUM_BILLING
    },
    PREVENTIVE_CARE(arrayOf(DeepLinkFeatureIdentifier.PREVENTIVE_CARE.featureString)) {
        // Preventive care is also the target that HEALTH_REMINDERS picks when the server supports
        // it.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.PreventiveCare()
        override val baseFeature = BaseFeatureType.PREVENTIVE_CARE
    },
    PROVIDER_DETAILS(arrayOf(DeepLinkFeatureIdentifier.PROVIDER_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            val id = queryParams["id"] ?: ""
            // An absent flag, or any value other than "true" in any case, leaves the id treated as
            // not encrypted. No parse check is made here.
            val isIdEncrypted = queryParams["isIdEncrypted"]?.toBoolean() ?: false
            // The key h2g_org_id is read into orgId and defaults to an empty string.
            val orgId = queryParams["h2g_org_id"] ?: ""

            return WPAPIActivityIdentifier.ProviderDetails(id, isIdEncrypted, orgId)
        }
        override val baseFeature = BaseFeatureType.PROVIDER_DETAILS
    },
    PROVIDER_FINDER(arrayOf(DeepLinkFeatureIdentifier.PROVIDER_FINDER.featureString)) {
        // The provider finder uses the shared GENERIC_MO_JUMP base feature.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ProviderFinder()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    RESEARCH_STUDIES(arrayOf(DeepLinkFeatureIdentifier.RESEARCH_STUDIES.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ResearchStudies()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * QUESTIONNAIRES and QUESTIONNAIRES2 share one activity, separate from ASK_QUESTIONNAIRE.
     */
    QUESTIONNAIRES(
        arrayOf(
            DeepLinkFeatureIdentifier.QUESTIONNAIRES.featureString,
            DeepLinkFeatureIdentifier.QUESTIONNAIRES2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Questionnaires()
        override val baseFeature = BaseFeatureType.QUESTIONNAIRES
    },
    REPORT_VIEWER(arrayOf(DeepLinkFeatureIdentifier.REPORT_VIEWER.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // reportMnemonic defaults to an empty string; the report viewer is always built.
            val reportMnemonic = queryParams["reportMnemonic"] ?: ""

            return WPAPIActivityIdentifier.ReportViewer(reportMnemonic)
        }
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP

    },
    /**
     * The general, request and direct scheduling aliases all resolve here.
     */
    SCHEDULING(
        arrayOf(
            DeepLinkFeatureIdentifier.SCHEDULING.featureString,
            DeepLinkFeatureIdentifier.REQUEST_SCHEDULE.featureString,
            DeepLinkFeatureIdentifier.DIRECT_SCHEDULE.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            // Lowercasing with Locale.US makes "Ticket" and "TICKET" match without depending on
            // the device's locale rules.
            val workFlow = queryParams["workflow"]?.lowercase(Locale.US)

            // A missing workflow leaves workFlow null, and the nullable equals then returns false,
            // so the plain Scheduling activity is chosen.
            return if (workFlow.equals("ticket")) {
                // tktId is the key for the ticket here, while APPOINTMENT_TICKET_DECLINE reads
                // ticketId.
                WPAPIActivityIdentifier.AppointmentTicketScheduling(queryParams["tktId"] ?: "")
            } else {
                WPAPIActivityIdentifier.Scheduling()
            }
        }

        // This getter is evaluated on every read, so it reflects
        // SCHEDULE_APPOINTMENT.isFeatureEnabled at the moment of the call.
        override val baseFeature
            get() = BaseFeatureType.SCHEDULE_APPOINTMENT.let { schedulingFeature ->
                //We send users to web schedule if scheduling isn't available.
                if (!schedulingFeature.isFeatureEnabled) BaseFeatureType.WEB_SCHEDULE_APPOINTMENT else schedulingFeature
            }

    },
    SCREENING(arrayOf(DeepLinkFeatureIdentifier.SCREENING.featureString)) {
        // The screening alias builds no activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        override val baseFeature = BaseFeatureType.SCREENING
    },
    SHARE_EVERYWHERE(arrayOf(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE.featureString)) {
        // This is a single alias with a parameterless activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ShareEverywhere()
        override val baseFeature = BaseFeatureType.SHARE_EVERYWHERE
    },
    SHARING_HUB(
        arrayOf(
            DeepLinkFeatureIdentifier.SHARING_HUB.featureString,
            DeepLinkFeatureIdentifier.SHARING_HUB2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.SharingHub()
        // The sharing hub aliases use GENERIC_MO_JUMP.
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP

    },
    START_VIDEO_VISIT(arrayOf(DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // ecsn is preferred over csn, falling back to an empty string, exactly as in
            // FUTURE_APPOINTMENT_DETAILS.
            val csnString = queryParams["ecsn"] ?: queryParams["csn"] ?: ""
            // The same inference applies: the id is encrypted if ecsn was present or if the id
            // does not parse as a Long, including the empty fallback.
            val isCsnEncrypted = queryParams["ecsn"] != null || csnString.toLongOrNull() == null

            return WPAPIActivityIdentifier.StartVideoVisit(csnString, isCsnEncrypted)
        }
        // Starting a video visit routes to the FUTURE_APPOINTMENT base feature, not to a
        // video-specific one.
        override val baseFeature = BaseFeatureType.FUTURE_APPOINTMENT
    },
    SYMPTOM_CHECKER(arrayOf(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.SymptomChecker()
        // The symptom checker alias maps to the SYMPTOMCHECKER base feature.
        override val baseFeature = BaseFeatureType.SYMPTOMCHECKER
    },
    TEST_RESULT_DETAILS(
        arrayOf(
            DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL.featureString,
            DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            // An absent orderId becomes an empty string, which never parses and so is always
            // treated as an ecid.
            val orderId = queryParams["orderId"] ?: ""
            val isOrderIdEncrypted = queryParams["isOrderIdEncrypted"]?.toBoolean() ?: false
            //Treat the id as an ecid whenever it is marked encrypted or cannot be parsed.
            val isEcid = isOrderIdEncrypted || orderId.toLongOrNull() == null

            // For example, orderId=987 with no flag gives isEcid false, while orderId=A1B2 or
            // isOrderIdEncrypted=true gives true.
            return WPAPIActivityIdentifier.TestResultDetails(orderId, isEcid)
        }
        override val baseFeature = BaseFeatureType.TEST_RESULTS_DETAIL
    },
    TEST_RESULTS(
        arrayOf(
            DeepLinkFeatureIdentifier.TEST_RESULTS.featureString,
            DeepLinkFeatureIdentifier.TEST_RESULTS2.featureString
        )
    ) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.TestResults()
        // Both test result aliases open the results list.
        override val baseFeature = BaseFeatureType.TEST_RESULTS_LIST

    },
    TIFF_ATTACHMENT(arrayOf(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            val dcsId = queryParams["dcsId"] ?: ""
            val dcsExt = queryParams["dcsExt"] ?: ""
            val org = queryParams["org"] ?: ""

            return WPAPIActivityIdentifier.TiffAttachment(dcsId, dcsExt, org)
        }
        override val baseFeature = BaseFeatureType.TIFF_ATTACHMENT
    },
    TODO(arrayOf(DeepLinkFeatureIdentifier.TODO.featureString, DeepLinkFeatureIdentifier.TODO_OVERDUE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()
            val overdue = queryParams["overdue"] ?: ""

            return if (overdue == "true") WPAPIActivityIdentifier.ToDoOverdue()
            else WPAPIActivityIdentifier.ToDo()
        }

        override val baseFeature
            get() = if (Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TODO)) {
                BaseFeatureType.TODO
            }
            else {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            }
    },
    TODO_CHANGE(arrayOf(DeepLinkFeatureIdentifier.TODO_CHANGES.featureString, DeepLinkFeatureIdentifier.TODO_CHANGES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.ToDoChanges()
        override val baseFeature: BaseFeatureType
            get() = if (Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.TODO)) {
                BaseFeatureType.TODO_CHANGE
            }
            else {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            }
    },
    TODO_CHANGE_DETAILS(arrayOf(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // changeId and changeDAT default to empty strings, so the activity is built even
            // without them.
            val changeId = queryParams["changeId"] ?: ""
            val changeDAT = queryParams["changeDAT"] ?: ""

            return WPAPIActivityIdentifier.ToDoChangeDetails(changeId, changeDAT)
        }
        override val baseFeature = BaseFeatureType.TODO_CHANGE_DETAIL
    },
    TODO_LINK_TASK(arrayOf(DeepLinkFeatureIdentifier.TODO_LINK_TASK.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val queryParams = deepLink.buildQueryParams()

            // These are the same ltkID and ltkInstant keys that EDUCATION_POINT reads, here
            // without iedId or taskTitle.
            val ltkID = queryParams["ltkID"] ?: ""
            val ltkInstant = queryParams["ltkInstant"] ?: ""

            return WPAPIActivityIdentifier.ToDoLinkTask(ltkID, ltkInstant)
        }
        override val baseFeature = BaseFeatureType.TODO_LINK_TASK
    },
    TOKEN_LOGIN(arrayOf(DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.Undefined()
        // The token login alias is recognized by getEnum but is routed as UNSUPPORTED.
        override val baseFeature = BaseFeatureType.UNSUPPORTED
    },
    TRACK_MY_HEALTH(
        arrayOf(
            DeepLinkFeatureIdentifier.TRACK_MY_HEALTH.featureString,
            DeepLinkFeatureIdentifier.TRACK_MY_HEALTH2.featureString
        )
    ) {
        // Both track-my-health aliases share one activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.TrackMyHealth()
        override val baseFeature = BaseFeatureType.TRACK_MY_HEALTH
    },
    TRENDS_DASHBOARD(arrayOf(DeepLinkFeatureIdentifier.TRENDS_DASHBOARD.featureString)) {
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.TrendsDashboard()
        // The trends dashboard uses GENERIC_MO_JUMP.
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP

    },
    UPCOMING_ORDERS(arrayOf(DeepLinkFeatureIdentifier.UPCOMING_ORDERS.featureString)) {
        // This is a single alias with a parameterless activity.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.UpcomingOrders()
        override val baseFeature = BaseFeatureType.UPCOMING_ORDERS
    },
    VIDEO_VISIT_PARTICIPANTS(arrayOf(DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS.featureString)) {
        // This is the last constant; the semicolon after its body ends the constant list and
        // begins the shared members.
        override fun getApiActivity(deepLink: DeepLink) = WPAPIActivityIdentifier.VideoVisitParticipants()
        override val baseFeature = BaseFeatureType.GENERIC_MO_JUMP

    };

    /**
     * Returns the first string from the array, or null if there is none.
     */
    val featureString: String? get() = values?.run { if (isNotEmpty()) get(0) else null }

    /**
     * Every constant overrides this function. Constants with parameters read
     * deepLink.buildQueryParams(), and the rest ignore the link.
     */
    abstract fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier
    abstract val baseFeature: BaseFeatureType

    /**
     * Holds the static lookup used to turn an incoming feature string into a constant.
     */
    companion object {
        /**
         * Returns the corresponding enumeration for the string if it exists.
         */
        @JvmStatic
        fun getEnum(value: String?): MyChartActivityIdentifiers? {
            // values() lists the constants in declaration order, and it.values is each constant's
            // alias array. If an alias appeared in two constants, the one declared first would
            // win. The == true comparison skips constants whose array is null, because any then
            // yields null, and an empty array such as UNSUPPORTED's never matches. When nothing
            // matches, firstOrNull returns null.
            return values().firstOrNull { it.values?.any { supportedFeature -> StringHelper.equalsIgnoreCaseNullable(supportedFeature, value) } == true }
        }
    }
}
