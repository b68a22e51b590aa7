package epic.mychart.android.library.general

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.healthsummary.HealthSummaryType
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.StringHelper
import epic.mychart.android.library.webapp.Parameter
import epic.mychart.android.library.webapp.WebAppUtil
import java.util.Locale

/**
 * Class representing router for deep links.
 */
class DeepLinkRouter {
    companion object {
        /**
         * Java callers reach this without the Companion qualifier. It gives the same result as
         * getFeatureTypeFromUrl.
         */
        @JvmStatic
        fun featureFromUrl(url: String): BaseFeatureType {
            return getFeatureTypeFromUrl(url)
        }

        /**
         * Resolve the [BaseFeatureType] from the MyChartActivityIdentifier of a deep link.
         * Will return Generic MO jump feature type, if the feature is unsupported and
         * Generic MO jump is available.
         *
         * @param feature [MyChartActivityIdentifiers] for the original feature
         * @return [BaseFeatureType] of given deep link
         */
        private fun resolveBaseFeature(feature: MyChartActivityIdentifiers): BaseFeatureType {
            return if (feature != MyChartActivityIdentifiers.UNSUPPORTED) {
                feature.baseFeature
            } else {
                // An unsupported feature falls back to the generic jump only when the session
                // offers it and the web app is available. Otherwise it stays UNSUPPORTED.
                if (Session.hasAvailable2019Feature(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP) && WebAppUtil.isAvailable()) {
                    BaseFeatureType.GENERIC_MO_JUMP
                } else {
                    BaseFeatureType.UNSUPPORTED
                }
            }
        }

        /**
         * Checks whether the feature string of the deep link matches any of the given feature identifiers
         * @param features List of the feature identifiers
         */
        private fun DeepLink.matchesAnyFeature(features: Array<String>): Boolean {
            // This is a case-insensitive whole-string match, so a feature string that merely
            // contains an identifier does not match.
            return features.any { featureString.equals(it, ignoreCase = true) }
        }

        /**
         * Gets the API activity associated with the given deep link.
         * If the deep link is unknown/unsupported the undefined deep link type will be returned
         */
        fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val apiActivity = getActivityIdentifier(deepLink)?.getApiActivity(deepLink)
            // A link with no known identifier, or whose identifier yields no API activity, maps to
            // Undefined and never to null.
            return apiActivity ?: WPAPIActivityIdentifier.Undefined()
        }

        /**
         * Gets the BaseFeatureType associated with the given IWPDeepLink.
         *
         * @param deepLink [IWPDeepLink] to check
         * @return [BaseFeatureType] Activity associated with the given [IWPDeepLink]
         */
        fun getFeatureTypeFromLink(deepLink: IWPDeepLink): BaseFeatureType {
            return getFeatureType(DeepLink.fromWPDeepLink(deepLink))
        }

        /**
         * Gets the BaseFeatureType associated with the given DeepLink.
         *
         * @param deepLink [DeepLink] to check
         * @return [BaseFeatureType] Activity associated with the given [DeepLink]
         */
        fun getFeatureType(deepLink: DeepLink): BaseFeatureType {
            // Invalid URLs are rejected before the identifier lookup, so they never reach the
            // generic jump fallback.
            if (!deepLink.isValidUrl) {
                return BaseFeatureType.UNSUPPORTED
            }
            val feature = (getActivityIdentifier(deepLink)
                ?: MyChartActivityIdentifiers.UNSUPPORTED)
            val baseFeature = resolveBaseFeature(feature)

            // a customer service deep link is a billing one if it has an account, or a message info coming from billing
            when (baseFeature) {
                BaseFeatureType.GET_CUSTOMER_SERVICE -> {
                    val uri = Uri.parse(deepLink.url)
                    var hasAccountIDParam = false
                    var hasTransactionIDParam = false
                    var fromBilling = false
                    // Locale.ROOT keeps lowercasing independent of the device locale. Under a
                    // Turkish locale, for example, the "I" in "messageInfo" would otherwise become
                    // a dotless ı and fail to match.
                    val mycChartUsLocale = Locale.ROOT
                    // Parameter names are compared case-insensitively. The account and messageinfo
                    // values count only when not blank.
                    for (name: String in uri.queryParameterNames) {
                        val paramValue = uri.getQueryParameter(name)
                        if (name.lowercase(mycChartUsLocale) == "account" && !StringUtils.isNullOrWhiteSpace(paramValue)) {
                            hasAccountIDParam = true
                            continue
                        }
                        if (name.lowercase(mycChartUsLocale) == "messageinfo" && !StringUtils.isNullOrWhiteSpace(paramValue)) {
                            hasTransactionIDParam = true
                            continue
                        }
                        if (name.lowercase(mycChartUsLocale) == "from" && "billing".equals(paramValue, ignoreCase = true)) {
                            fromBilling = true
                        }
                    }
                    // && binds tighter than ||, so an account parameter alone is enough, while
                    // messageinfo counts only together with from=billing. For example,
                    // ?messageInfo=7 stays GET_CUSTOMER_SERVICE, and ?messageInfo=7&from=Billing
                    // becomes GET_BILLING_CUSTOMER_SERVICE.
                    return if (hasAccountIDParam || hasTransactionIDParam && fromBilling) {
                        BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE
                    } else BaseFeatureType.GET_CUSTOMER_SERVICE
                }
                else -> {}
            }
            return baseFeature
        }

        /**
         * Gets the BaseFeatureType associated with the given DeepLink URL.
         *
         * @param deepLinkUrl String to check
         * @return [BaseFeatureType] Activity associated with the given [DeepLink] URL
         */
        fun getFeatureTypeFromUrl(deepLinkUrl: String): BaseFeatureType {
            return getFeatureType(DeepLink(deepLinkUrl))
        }

        /**
         * Returns the link's query parameters plus "url" and "feature" entries. A query parameter
         * with either of those names is overwritten.
         */
        fun buildDeepLinkParams(deepLinkUrl: String): Map<String, String> {
            val deepLink = DeepLink(deepLinkUrl)
            val params = deepLink.buildQueryParams()
            params["url"] = deepLink.url
            params["feature"] = deepLink.featureString
            return params
        }

        /**
         * Creates an Intent corresponding to the given DeepLink and Context.
         *
         * @param deepLink The DeepLink to generate an Intent from.
         * @param context The Context to use to generate the intent.
         * @return The Intent for the given link, or null if the link is not a MyChart deep link or can't be accessed.
         */
        fun createIntent(deepLink: DeepLink, context: Context): Intent? {
            if (!deepLink.isValidUrl) {
                return null
            }

            // External and feature module links get no intent here
            if (deepLink.isExternalLink) {
                return null
            }
            if (deepLink.isFromFeatureModule) {
                return null
            }
            val person = Session.getCurrentPerson()
                ?: // If no user is logged in, there is no intent
                return null
            if (DeepLinkHandler.checkDeepLinkAccess(
                    deepLink,
                    person
                ) != AccessResult.ACCESS_ALLOWED
            ) {
                // If there's feature access restricted for the current user, return null
                return null
            }
            // The feature is resolved only after access is allowed. modifyIntent runs only when
            // the handler produced an intent.
            val feature = getFeatureType(deepLink)
            val intent = DeepLinkHandler.createIntent(context, feature, deepLink)
            if (intent != null) {
                feature.modifyIntent(
                    intent,
                    context
                )
            }
            return intent
        }

        /**
         * Names compare case-insensitively. A match keeps its original name and position and takes
         * the new value, so later calls override earlier ones. For example, adding tab=a and then
         * TAB=b leaves one "tab" entry with value b.
         */
        fun addParameter(parameters: ArrayList<Parameter>, param: Parameter) {
            for (parameter: Parameter in parameters) {
                if (parameter.name.equals(param.name, ignoreCase = true)) {
                    parameter.value = param.value
                    return
                }
            }
            parameters.add(param)
        }

        /**
         * Builds the parameters for the received deep link, specifically detecting
         * certain features and their parameters.
         *
         * @param deepLink The DeepLink to build the parameters from.
         * @return The parameters for the given link.
         */
        fun getParameters(deepLink: DeepLink): ArrayList<Parameter>? {
            val uri = Uri.parse(deepLink.url)
            val params = ArrayList<Parameter>()
            val feature = getFeatureTypeFromUrl(deepLink.url)
            // The whole URL is lowercased for the substring checks below, so a featureString
            // constant containing uppercase letters would never match.
            val link = StringHelper.toLowerCaseUs(
                deepLink.url
            )
            // Add the query params of the deep link
            // Should be added first in case they need to be overwritten by params below
            if (uri != null) {
                for (param: String in uri.queryParameterNames) {
                    addParameter(params, Parameter(param, uri.getQueryParameter(param)))
                }
            }
            when (feature) {
                BaseFeatureType.HEALTH_SUMMARY -> {
                    // The checks run in order, and the first identifier found anywhere in the URL
                    // sets the tab. A URL containing both the immunizations and allergies strings
                    // opens immunizations.
                    if (link.contains(
                            MyChartActivityIdentifiers.IMMUNIZATIONS.featureString!!
                        )
                    ) {
                        addParameter(
                            params,
                            Parameter(
                                "tab",
                                HealthSummaryType.Immunizations.urlQueryParameter
                            )
                        )
                    } else if (link.contains(
                            MyChartActivityIdentifiers.ALLERGIES.featureString!!
                        )
                    ) {
                        addParameter(
                            params,
                            Parameter(
                                "tab",
                                HealthSummaryType.Allergies.urlQueryParameter
                            )
                        )
                    } else if (link.contains(
                            MyChartActivityIdentifiers.HEALTH_ISSUES.featureString!!
                        )
                    ) {
                        addParameter(
                            params,
                            Parameter(
                                "tab",
                                HealthSummaryType.HealthIssues.urlQueryParameter
                            )
                        )
                    }
                }
                BaseFeatureType.FUTURE_APPOINTMENT -> {
                    for (param: String in uri.queryParameterNames) {
                        if ("csn".equals(param, ignoreCase = true)) {
                            // Only a csn that does not parse as a Long is copied to ecsn. For
                            // example, csn=12345 is not copied, while csn=abc adds ecsn=abc.
                            val pathSegments = uri.getQueryParameter(param)
                            // Forward the csn query parameter as ecsn
                            if (pathSegments?.toLongOrNull() == null) {
                                if (feature == BaseFeatureType.FUTURE_APPOINTMENT) {
                                    addParameter(
                                        params,
                                        Parameter("ecsn", uri.getQueryParameter(param))
                                    )
                                }
                            }
                        }
                    }
                    // startVideoVisit is added only when the feature string equals the video-visit
                    // identifier.
                    if (deepLink
                            .containsFeature(DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString)
                    ) {
                        addParameter(params, Parameter("startVideoVisit", "true"))
                    }
                }
                // Both note identifiers open the past appointment in the notes submode.
                BaseFeatureType.PAST_APPOINTMENT -> if (deepLink.matchesAnyFeature(
                        arrayOf(
                            DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString,
                            DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString
                        )
                    )
                ) {
                    addParameter(params, Parameter("submode", "notes"))
                }
                else -> {}
            }
            // Always non-null, possibly empty.
            return params
        }

        private fun DeepLink.containsFeature(feature: String): Boolean {
            return matchesAnyFeature(arrayOf(feature))
        }

        fun getActivityIdentifier(deepLink: DeepLink): MyChartActivityIdentifiers? {
            // The lookup goes by feature string only and returns null when no identifier matches.
            return MyChartActivityIdentifiers.getEnum(deepLink.featureString)
        }
    }
}
