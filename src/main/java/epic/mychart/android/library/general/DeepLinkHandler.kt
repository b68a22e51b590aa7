package epic.mychart.android.library.general

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.DeviceUtil
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.anyFalse
import com.brivitra.patientengagement.homepage.HomePageComponentAPI
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem
import com.google.firebase.messaging.RemoteMessage

import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIHomepage
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.listeners.IWPDeepLinkActionListener
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.deeplink.DeepLinkExecutor
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.pushnotifications.NotificationActivity
import epic.mychart.android.library.pushnotifications.NotificationQueue
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.springboard.SpringboardFeatureEntry
import epic.mychart.android.library.timer.IdleTimer
import epic.mychart.android.library.utilities.ActivityUtil
import epic.mychart.android.library.utilities.MyChartRefComponentAPI
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.StringHelper
import epic.mychart.android.library.webapp.Parameter

import java.util.ArrayList
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

/**
 * A class managing internal MyChart deep links. Used to route deep links within the app.
 */
class DeepLinkHandler {

    /**
     * State here is process-wide and shared by every caller. currentDeepLink is a single slot, so
     * keeping a new link pending replaces any link that was already pending.
     */
    companion object {
        /**
         * A listener notified of deep link actions
         */
        @JvmField
        var actionListener: IWPDeepLinkActionListener? = null

        /**
         * The deep link pending execution, e.g. until the user has logged in.
         */
        @JvmField
        var currentDeepLink: DeepLink? = null

        /**
         * Executes an [IWPDeepLink] command along with its options.
         *
         * @param context The context in which the execute is to occur.
         * @param iWPDeepLink The IWPDeepLink to execute.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeLink(
            context: Context,
            iWPDeepLink: IWPDeepLink
        ): WPAPIDeepLinkExecuteResult {
            // An IDeepLink carries its own params and options and is rebuilt as is. Any other
            // IWPDeepLink contributes only its URL and options, so it runs with an empty param
            // map.
            return if (iWPDeepLink is IDeepLink) {
                executeDeepLink(context, iWPDeepLink)
            } else {
                val deepLinkOptions = HashSet<DeepLinkOption>()

                // Append options.
                for (option in iWPDeepLink.options) {
                    // Options are matched by enum name. A name with no DeepLinkOption constant
                    // makes valueOf throw IllegalArgumentException instead of being skipped.
                    deepLinkOptions.add(DeepLinkOption.valueOf(option.name))
                }

                // Add explicit .FromFeatureAndCodeModule option
                deepLinkOptions.add(DeepLinkOption.FromFeatureAndCodeModule)

                // The FromFeatureAndCodeModule option is always present on this path, whatever
                // options the caller gave.
                executeUrlWithOptions(
                    context,
                    iWPDeepLink.url,
                    deepLinkOptions
                )
            }
        }

        /**
         * Check the given user's ability to access MyChart features using a deep link.
         *
         * @param deepLinkUrl The url of the MyChart deep link to be checked.
         * @param person The person for which we should check access.
         * @return A [AccessResult] indicating the result of the check.
         */
        @JvmStatic
        fun checkUrlAccess(deepLinkUrl: String, person: IWPPerson): AccessResult {
            val deepLink = DeepLink(deepLinkUrl)
            return checkDeepLinkAccess(deepLink, person)
        }

        /**
         * Check the given user's ability to access MyChart features using a custom IWPDeepLink.
         *
         * @param deepLink The [IWPDeepLink] to be checked for access
         * @return A [AccessResult] indicating the result of the check.
         */
        fun checkDeepLinkAccess(deepLink: IWPDeepLink, person: IWPPerson): AccessResult {
            // A URL is required to perform the check.
            if (StringUtils.isNullOrEmpty(deepLink.url)) {
                // The checks run in a fixed order and the first failing one decides the result:
                // URL, authentication, feature support, homepage menus, server support, security,
                // feature enabled.
                return AccessResult.UNKNOWN_ERROR
            }

            // If the user hasn't fully authenticated do not allow the user to view the feature
            if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                // Limited authentication counts as not authenticated here; only
                // FULLY_AUTHENTICATED gets past this check.
                return AccessResult.NOT_AUTHENTICATED
            }

            // Check if the URL can be mapped to a supported MyChart feature
            val featureType = DeepLinkRouter.getFeatureTypeFromLink(deepLink)

            // Unsupported Feature
            if (featureType == BaseFeatureType.UNSUPPORTED) {
                // A link with no mapped feature is reported the same way as a feature the server
                // does not support.
                return AccessResult.MISSING_SERVER_UPDATE
            }

            // Some generic jumps are checked against the homepage menus instead
            if (isExcludedFromAccessCheck(featureType, DeepLink.fromWPDeepLink(deepLink).apiActivity)) {
                // Links routed here skip the server, security and enabled checks below. The
                // homepage menus alone decide their access.
                return checkHomepageAccess(deepLink, person)
            }

            // Supported Feature: Supported by Server
            if (!featureType.isServerSupported) {
                return AccessResult.MISSING_SERVER_UPDATE
            }

            // Supported Feature: Security Met
            if (!featureType.isSecurityEnabled(person)) {
                return AccessResult.MISSING_SECURITY
            }

            // Supported Feature: Feature enabled
            if (!featureType.isFeatureEnabled(person)) {
                return AccessResult.UNKNOWN_ERROR
            }

            return AccessResult.ACCESS_ALLOWED
        }

        /**
         * Builds a URL with the provided scheme, feature, and encoded query params.
         *
         * @param scheme The deep link scheme to use
         * @param feature The deep link feature.
         * @param queryParams The query parameters from the deep link data.
         *
         * @return A URL string in the specified format.
         */
        @JvmStatic
        fun buildUrl(
            scheme: String,
            feature: DeepLinkFeatureIdentifier,
            queryParams: HashMap<String, String>?
        ): String {
            // Callers of this overload always get encoded query values.
            return buildUrl(scheme, feature, queryParams, true)
        }

        /**
         * Builds a URL with the provided scheme, feature, query params and optional encoding.
         *
         * @param scheme The deep link scheme to use
         * @param feature The DeepLinkFeatureIdentifier to use for the deep link.
         * @param queryParams The query parameters from the deep link data.
         * @param encodeParams A boolean indicating if the query parameters should be encoded or not.
         *
         * @return A URL String in the specified format.
         */
        fun buildUrl(
            scheme: String,
            feature: DeepLinkFeatureIdentifier,
            queryParams: HashMap<String, String>?,
            encodeParams: Boolean
        ): String {
            if (queryParams == null) {
                // With a null map the result is the bare scheme plus feature string, with no query
                // part. An empty map still goes through DeepLink, and nothing is appended.
                return scheme + feature.featureString
            }

            val deepLink = DeepLink(scheme + feature.featureString)

            // HashMap iteration order is unspecified, so the order of query parameters in the
            // result can vary. Don't compare built URLs as plain strings.
            for ((key, value) in queryParams) {
                deepLink.appendQueryParam(key, value, encodeParams)
            }

            return deepLink.url
        }

        /**
         * Executes a deep link included in a push notification message.
         *
         * @param context The context in which the execute is to occur.
         * @param remoteMessage The remote message containing the encoded deep link.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executePushNotification(
            context: Context,
            remoteMessage: RemoteMessage
        ): WPAPIDeepLinkExecuteResult {
            // Parse the push notification data into the params and options required for execution
            val deepLink = DeepLinkExecutor.fromRemoteMessage(remoteMessage)

            // Return fail for an unparseable message
            if (deepLink == null) {
                return WPAPIDeepLinkExecuteResult.ExecuteFailedInvalidPushNotificationFormat
            }

            // The URL is null here because, for push messages, it travels inside the parsed
            // params.
            return executeUrlWithParamsAndOptions(
                context,
                null,
                deepLink.params,
                deepLink.optionSet
            )
        }

        /**
         * Executes a deep link for a given [WPAPIActivityIdentifier] provided from the API layer.
         *
         * @param context The context in which the execute is to occur.
         * @param activity The activity identifier provided from the API to execute
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeActivity(context: Context, activity: WPAPIActivityIdentifier): WPAPIDeepLinkExecuteResult {
            // Runs with the defaults of executeActivityWithParams: an empty EnumMap of params and
            // an empty option set.
            return executeActivityWithParams(context, activity)
        }

        /**
         * Executes a deep link for a given [WPAPIActivityIdentifier] with optional params and/or options.
         *
         * @param context The context in which the execute is to occur.
         * @param activity The activity identifier provided from the API to execute
         * @param params The optional parameters to execute
         * @param options The optional options available including deep link behaviour settings.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        fun executeActivityWithParams(
            context: Context,
            activity: WPAPIActivityIdentifier,
            params: MutableMap<DeepLinkParam, Any>? = EnumMap(DeepLinkParam::class.java),
            options: Set<DeepLinkOption>? = HashSet()
        ): WPAPIDeepLinkExecuteResult {
            // Build a deep link from this activity id and execute it with the given params and options
            val url = activity.deepLinkUrl()

            return executeUrlWithParamsAndOptions(
                context,
                url,
                params,
                options
            )
        }

        /**
         * Executes a deep link provided in a string.
         *
         * @param context The context in which the execute is to occur.
         * @param deepLinkUrl The deep link URL.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeUrl(
            context: Context,
            deepLinkUrl: String?
        ): WPAPIDeepLinkExecuteResult {
            return executeUrlWithParamsAndOptions(
                context,
                deepLinkUrl,
                EnumMap(DeepLinkParam::class.java),
                HashSet()
            )
        }

        /**
         * Executes a deep link with the provided parameters.
         *
         * @param context The context in which the execute is to occur.
         * @param deepLinkUrl The deep link URL to be executed. Can be kept null in case the url is contained within the params.
         * @param params A Map comprised of [DeepLinkParam] enums and an associated parameter object.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeUrlWithParams(
            context: Context,
            deepLinkUrl: String?,
            params: MutableMap<DeepLinkParam, Any>?
        ): WPAPIDeepLinkExecuteResult {
            return executeUrlWithParamsAndOptions(context, deepLinkUrl, params, HashSet())
        }

        /**
         * Executes a deep link with the provided options and parameters.
         *
         * @param context The context in which the execute is to occur.
         * @param deepLinkUrl The deep link URL. Can be kept null in case the url is contained within the params.
         * @param params A Map comprised of [DeepLinkParam] enums and an associated parameter object.
         * @param options A set comprised of zero or more [DeepLinkOption] Objects.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeUrlWithParamsAndOptions(
            context: Context,
            deepLinkUrl: String?,
            params: MutableMap<DeepLinkParam, Any>?,
            options: Set<DeepLinkOption>?
        ): WPAPIDeepLinkExecuteResult {
            // create may return null. executeDeepLink reports that as ExecuteFailedBadUrl.
            val deepLink: DeepLink? = DeepLink.create(deepLinkUrl, params, options)
            return executeDeepLink(context, deepLink)
        }

        /**
         * Executes a deep link with its own URL, parameters and options.
         *
         * @param context The context in which the execute is to occur.
         * @param iDeepLink The deep link to open.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        fun executeDeepLink(context: Context, iDeepLink: IDeepLink): WPAPIDeepLinkExecuteResult {
            // Rebuilds a fresh DeepLink from the IDeepLink's URL, params and options instead of
            // executing the object it was given.
            return executeUrlWithParamsAndOptions(
                context,
                iDeepLink.url,
                iDeepLink.params,
                iDeepLink.optionSet
            )
        }

        /**
         * A convenience function which executes a deep link with only options. An empty parameter
         * set will be passed to the DeepLink building method.
         *
         * @param context The context in which the execute is to occur.
         * @param deepLinkUrl The deep link URL. Can be kept null in case the url is contained within the params.
         * @param options A set comprised of zero or more [DeepLinkOption] objects.
         * @see executeUrlWithParamsAndOptions
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeUrlWithOptions(
            context: Context,
            deepLinkUrl: String?,
            options: Set<DeepLinkOption>?
        ): WPAPIDeepLinkExecuteResult {
            return executeUrlWithParamsAndOptions(
                context,
                deepLinkUrl,
                EnumMap(DeepLinkParam::class.java),
                options
            )
        }

        /**
         * Validates and executes a deep link, or keeps it pending when login or extra data is needed.
         *
         * @param context The context in which the execute is to occur.
         * @param deepLink The deep link to execute.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeDeepLink(
            context: Context,
            deepLink: DeepLink?
        ): WPAPIDeepLinkExecuteResult {
            // Each failure below goes through finishWithResult, which clears currentDeepLink.
            // Re-running a pending link that now fails therefore drops it.
            if (deepLink == null || !deepLink.isValidUrl) {
                return finishWithResult(WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl)
            }

            if (deepLink.featureType == BaseFeatureType.LOGOUT) {
                return finishWithResult(WPAPIDeepLinkExecuteResult.ExecuteFailedLogout)
            }

            if (deepLink.isExternalLink) {
                return finishWithResult(WPAPIDeepLinkExecuteResult.ExecuteFailedExternalLinkUnsupported)
            }

            if (deepLink.isFromFeatureModule) {
                // Deep links opened from a feature module are not supported.
                return finishWithResult(WPAPIDeepLinkExecuteResult.ExecuteFailedUnsupported)
            }

            // The not-authenticated case is kept pending before the org and patient checks run.
            // Those checks run only when the link is executed again after login.
            if (handlePendingLogin(deepLink)) {
                return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
            }

            // A non-null result is a failure; null means carry on. validatePatient may already
            // have switched the selected account as a side effect.
            val orgPatientCheck = validateOrgAndPatient(context, deepLink)
            if (orgPatientCheck != null) {
                // Under limited authentication, a patient that isn't found is kept pending instead
                // of cleared. The patient list may still change once login completes.
                if (orgPatientCheck == WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound &&
                    WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION) {

                    // The patient may still be found once the user has fully logged in
                    currentDeepLink = deepLink
                    return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
                } else {
                    return finishWithResult(orgPatientCheck)
                }
            }

            // Once a loader has started, its callback takes over the link. currentDeepLink is left
            // as it was on this path.
            if (retrieveExtraData(context, deepLink)) {
                return WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData
            }

            // Keep the deep link pending until the user is fully authenticated.
            if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                // Reached for statuses other than NOT_AUTHENTICATED and FULLY_AUTHENTICATED, for
                // example LIMITED_AUTHENTICATION. Those were already handled by
                // handlePendingLogin.
                currentDeepLink = deepLink
                return WPAPIDeepLinkExecuteResult.ExecutePendingLogin
            }

            // The link is cleared before the listener and the launch run, so it is not re-run as
            // pending even if the launch then fails.
            currentDeepLink = null
            var customOverride = false
            actionListener?.let {
                // A listener returning true has handled the link itself. No intent is built, and
                // success is reported.
                customOverride = it.onDeepLinkInvoked(deepLink, deepLink.buildQueryParams())
            }

            if (customOverride) {
                return WPAPIDeepLinkExecuteResult.ExecuteSuccess
            }
            // The intent's feature type comes from the router, while launchIntent maps results
            // from deepLink.featureType.
            val featureType = DeepLinkRouter.getFeatureType(deepLink)
            val intent = createIntent(context, featureType, deepLink)
            return launchIntent(context, deepLink, intent)
        }

        /**
         * Parses and returns the query parameters attached the MyChart deep link pended for login.
         *
         * @return A map containing deep link parameter names and values.
         */
        @JvmStatic
        fun getCurrentQueryParams(): Map<String, String> {
            // Returns an empty map when nothing is pending.
            val deepLink = currentDeepLink ?: return HashMap()
            // Each call returns a new map, so changing it does not affect the pending link.
            return if (StringHelper.isEmpty(deepLink.url)) HashMap() else parseParams(deepLink.url)
        }

        /**
         * Parses and returns the query parameters attached to a MyChart deep link.
         *
         * @param deepLinkUrl The url of the MyChart deep link to be parsed.
         * @return A map containing deep link parameter names and values.
         */
        @JvmStatic
        fun parseParams(deepLinkUrl: String): Map<String, String> {
            return DeepLinkRouter.buildDeepLinkParams(deepLinkUrl)
        }

        /**
         * Builds the intent for a deep link URL.
         *
         * @param deepLink The deep link URL.
         * @param context The context used to build the intent.
         * @return The intent, or null if the URL or context is missing.
         */
        @JvmStatic
        fun getDeepLinkIntent(deepLink: String?, context: Context?): Intent? {
            // A missing URL or context gives null instead of an exception.
            return if (deepLink != null && context != null) {
                DeepLinkRouter.createIntent(DeepLink(deepLink), context)
            } else {
                null
            }
        }

        /**
         * Builds the intent for a deep link URL with the given params and options.
         *
         * @param deepLink The deep link URL.
         * @param context The context used to build the intent.
         * @param params A Map comprised of [DeepLinkParam] enums and an associated parameter object.
         * @param options A set comprised of zero or more [DeepLinkOption] objects.
         * @return The intent, or null if the URL or context is missing.
         */
        @JvmStatic
        fun getDeepLinkIntent(
            deepLink: String?,
            context: Context?,
            params: MutableMap<DeepLinkParam, Any>?,
            options: Set<DeepLinkOption>?
        ): Intent? {
            return if (deepLink != null && context != null) {
                DeepLinkRouter.createIntent(DeepLink.create(deepLink, params, options), context)
            } else {
                null
            }
        }

        /**
         * Checks for any pending deep link to open. This would be any deep link that required
         * the user to log in before continuing on to the feature flow.
         *
         * @return A boolean indicating the presence of a valid pending link.
         */
        @JvmStatic
        fun hasPendingDeepLink(): Boolean {
            // A pending link only counts while its URL is still valid.
            return currentDeepLink?.isValidUrl ?: false
        }

        /**
         * A convenience function which checks if a deep link url is valid or not.
         * @param url The url to check.
         */
        @JvmStatic
        fun isValidDeepLink(url: String?): Boolean {
            return DeepLink(url).isValidUrl
        }

        /**
         * Executes a pending deep link and executes relevant pending actions
         *
         * @param context The context in which the execute is to occur.
         * @param pushNotificationDetailsListener A [DeepLinkExecutor.DeepLinkListener] that can be set to
         *  act upon details of a push message.
         * @return A [WPAPIDeepLinkExecuteResult] describing the result of the call.
         */
        @JvmStatic
        fun executeWithPushDetails(
            context: Context,
            pushNotificationDetailsListener: DeepLinkExecutor.DeepLinkListener?
        ): WPAPIDeepLinkExecuteResult {
            // Nothing is cleared on this path.
            if (!hasPendingDeepLink()) {
                return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl
            }

            if (pushNotificationDetailsListener != null) {
                // The listener is attached only when the DataLoader param is a DeepLinkExecutor.
                // Other loaders are left untouched.
                currentDeepLink?.params?.get(DeepLinkParam.DataLoader)?.apply {
                    (currentDeepLink?.params?.get(DeepLinkParam.DataLoader) as? DeepLinkExecutor)?.setDetailsListener(
                        pushNotificationDetailsListener
                    )
                }
            }

            // Re-runs the whole pipeline, so the link can finish, fail and be cleared, or become
            // pending again.
            return executeDeepLink(context, currentDeepLink)
        }

        /**
         * If the user is not authenticated, keeps the deep link pending until login.
         *
         * @param deepLink The deep link to keep pending.
         * @return A boolean indicating whether the link is now pending login.
         */
        private fun handlePendingLogin(deepLink: DeepLink): Boolean {
            // Once the user has authenticated in any way, there is nothing to keep pending here.
            if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
                // Limited authentication also returns false here. executeDeepLink keeps that case
                // pending later, after the org and patient checks.
                return false
            }

            // The pending deep link does not keep its alert provider
            deepLink.params.remove(DeepLinkParam.AlertProvider)

            currentDeepLink = deepLink

            if (deepLink.optionSet.contains(DeepLinkOption.PreventSwitchOrgsOnLoginPage) && !StringHelper.isEmpty(
                    deepLink.orgId)) {
                // The org to resolve is queued only when switching orgs on the login page is
                // prevented and the link names an org.
                NotificationQueue.getInstance()
                    .add(NotificationActivity.resolveOrgId(deepLink.orgId))
            }

            return true
        }

        /**
         * Checks the current user's access to a deep link through the MyChart Homepage menus.
         *
         * @param deepLink The deep link to look for in the menus.
         * @param person The [IWPPerson] for which we're checking the list.
         * @return A [AccessResult] determining whether or not we may open the deep link.
         */
        private fun checkHomepageAccess(deepLink: IWPDeepLink, person: IWPPerson): AccessResult {
            val url = DeepLink.fromWPDeepLink(deepLink)
            val apiResult = WPAPIHomepage.accessResultForHomepage()
            // Converted by constant name, so AccessResult needs a constant for every homepage
            // result name. Otherwise valueOf throws IllegalArgumentException.
            val homepageResult = AccessResult.valueOf(apiResult.name)
            if (homepageResult != AccessResult.ACCESS_ALLOWED) {
                // no need to continue
                return homepageResult
            }

            // Obtain the list of menus for the provided account
            val allMenus = HomePageComponentAPI.getStaticMenus()
            // A null or empty menu map means the menus are not loaded. A loaded map without this
            // account gives UNKNOWN_ERROR below.
            if (allMenus.isNullOrEmpty()) {
                return AccessResult.MENUS_NOT_LOADED
            }

            val currentMenu: Array<MenuGroup> = allMenus[person.getAccountId()] ?: return AccessResult.UNKNOWN_ERROR

            // Iterate over each of the menu items
            for (menuGroup in currentMenu) {
                for (menuItem: MenuItem in menuGroup.menuItems) {
                    // Compare ignoring scheme
                    if (url.isSchemeInsensitiveEqual(menuItem.launchUri)) {
                        return AccessResult.ACCESS_ALLOWED
                    }
                }
            }

            // The url was not found in the menus
            return AccessResult.UNKNOWN_ERROR
        }

        /**
         * Whether a generic MO jump should be checked against the homepage menus. Video visit
         * participants and report viewer jumps are not.
         *
         * @param feature The BaseFeatureType of the deep link.
         * @param apiActivityId The activity identifier of the deep link destination.
         * @return True if the homepage menus decide the access.
         */
        private fun isExcludedFromAccessCheck(
            feature: BaseFeatureType,
            apiActivityId: WPAPIActivityIdentifier): Boolean {
            // Only GENERIC_MO_JUMP links can be routed to the homepage menu check.
            if (feature != BaseFeatureType.GENERIC_MO_JUMP) return false
            val activityFeature = apiActivityId.feature
            // Only the feature of each identifier is compared. The identifier instances built here
            // serve just as keys for that comparison.
            val excludedActivityId = activityFeature == WPAPIActivityIdentifier.VideoVisitParticipants().feature ||
                activityFeature == WPAPIActivityIdentifier.ReportViewer("").feature
            // True means the homepage menus decide access.
            return !excludedActivityId
        }

        /**
         * Determines if a given deep link and its associated feature can be successfully executed
         * within a user's server and credential context.
         *
         * @param context
         * @param deepLink The DeepLink object to execute.
         * @return Returns a [WPAPIDeepLinkExecuteResult] if the link cannot be accessed in the
         * current user context. Returns null if it's OK for the link to be accessed.
         */
        private fun validateOrgAndPatient(
            context: Context,
            deepLink: DeepLink): WPAPIDeepLinkExecuteResult? {

            // Ensure current server
            return if (handleMismatchedOrg(context, deepLink)) {
                // The org check runs first, so the patient is never switched for a link whose org
                // does not match.
                WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization
            } else validatePatient(
                context,
                deepLink
            ) // Ensure correct patient is logged in
        }

        /**
         * Checks whether the deep link targets an organization other than the current one.
         *
         * @param context
         * @param deepLink The DeepLink object to execute.
         * @return Returns true if the organizations do not match. False if they are good to go.
         */
        private fun handleMismatchedOrg(context: Context, deepLink: DeepLink): Boolean {
            // A link without an orgId skips the org check entirely.
            if (!StringHelper.isEmpty(deepLink.orgId) && !WebServer.matchesOrgId(deepLink.orgId)) {
                // Warn the user if requested
                if (deepLink.optionSet
                        .contains(DeepLinkOption.ShowAlertForMismatchedOrg)) {
                    val alertProvider = deepLink.params[DeepLinkParam.AlertProvider]
                    if (alertProvider is IDeepLinkAlertProvider) {
                        alertProvider.showMismatchedOrgAlert(context, deepLink)
                    } else {
                        // Reached when the alert option is set but no IDeepLinkAlertProvider param
                        // is present, for example after handlePendingLogin removed it.
                        Log.i(
                            "MyChart",
                            "Warning: you have specified an alert provider mismatched orgs in the deep link manager, but you have not elected to show that alert using the .showAlertForMismatchedOrg option"
                        )
                    }
                }

                (deepLink.params[DeepLinkParam.DataLoader] as? DeepLinkExecutor)
                    ?.apply { setDetailsListener(null) }

                // By now any DeepLinkExecutor loader has had its details listener cleared, so no
                // push details are reported for a link rejected for its org.
                return true
            }
            return false
        }

        /**
         * Check whether the person currently logged in matches the patient currently needed for the
         * target feature, switching to that patient when allowed.
         *
         * @param context The Context from which this is being called.
         * @param deepLink The deep link to be checked.
         * @return WPAPIDeepLinkExecuteResult of the failed patient check, or null if there are no issues.
         */
        private fun validatePatient(context: Context, deepLink: DeepLink): WPAPIDeepLinkExecuteResult? {

            // A link without a wprId skips the patient check and proceeds.
            val patientId = deepLink.wprId
            if (!StringHelper.isEmpty(patientId)) {
                val deepLinkedPerson: IWPPerson? = Session.getPersonByAccountId(patientId)

                // The patient is not one the user has access to.
                if (deepLinkedPerson == null) {
                    // The id does not match any person in the session.
                    return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound
                }

                // Nothing to do if we're already logged in as the patient in question.
                if (deepLinkedPerson.getAccountId() != Session.getCurrentAccountId()) {
                    // Switching requires either the listener's consent or the switch option.
                    val wantsToSwitchPerson = deepLink.optionSet.contains(DeepLinkOption.SwitchPersonContext)
                    // The listener is consulted only when a switch is needed. A null listener
                    // counts as no consent.
                    val actionApi =
                        actionListener?.shouldExecuteDeepLink(deepLink, deepLinkedPerson) == true

                    // Either the listener's consent or the SwitchPersonContext option is enough to
                    // allow the switch.
                    val requiresPatientNotCurrent = !actionApi && !wantsToSwitchPerson

                    if (requiresPatientNotCurrent) {
                        return WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotCurrent
                    } else {
                        // A failed selection is reported as ExecuteFailedPatientNotFound. Under
                        // limited authentication, executeDeepLink then keeps the link pending.
                        return if (!MyChartRefComponentAPI.selectAccount(
                                context,
                                patientId
                            )
                        ) {
                            // Selecting the account failed.
                            WPAPIDeepLinkExecuteResult.ExecuteFailedPatientNotFound
                        } else {
                            // The account was selected successfully.
                            null
                        }
                    }
                }
            }

            // Null means the current person is right, or was switched to successfully.
            return null
        }

        /**
         * Launches the intent built from the deep link.
         *
         * @param context The context from which the intent is launched
         * @param deepLink The DeepLink for which we're going to launch the intent.
         * @param intent The Intent to launch if the intent is not null.
         * @return WPAPIDeepLinkExecuteResult corresponding to the result of the launchIntent call.
         */
        private fun launchIntent(
            context: Context,
            deepLink: DeepLink,
            intent: Intent?
        ): WPAPIDeepLinkExecuteResult {
            // getResult is checked before the intent, so feature types that map directly to a
            // result return it even when the intent is null.
            val featureType = deepLink.featureType

            // Some feature types resolve directly to a result instead of being launched
            WPAPIDeepLinkExecuteResult.getResult(featureType)?.let { return it }

            if (intent == null) {
                return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
            }

            val parameters = deepLink.buildParameters()

            // Links targeting an H2G organization need H2G support.
            val isInstaVisit = parameters.any { parameter: Parameter ->
                parameter.name.equals("h2g_org_id", ignoreCase = true) && !StringUtils.isNullOrEmpty(parameter.value)
            }

            // A missing extra defaults to false, so H2G links fail unless the intent marks H2G
            // support.
            if (isInstaVisit && !intent.getBooleanExtra("hasH2GSupported", false)) {
                // The alert can be suppressed by an option, but the result is
                // ExecuteFailedH2GUnsupported either way.
                showH2GUnsupportedAlert(context, deepLink, null)
                return WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported
            }

            // Payment and driving-directions links skip modifyIntent and the plain startActivity
            // below.
            if (featureType === BaseFeatureType.EXTERNAL_PAYMENT_WINDOW) {
                return openEppUrl(context, intent)
            }

            if (featureType === BaseFeatureType.DRIVING_DIRECTIONS) {
                return launchDrivingDirections(context, intent)
            }

            // Let the feature type adjust the intent before launching it
            featureType.modifyIntent(intent, context)
            context.startActivity(intent)

            return WPAPIDeepLinkExecuteResult.ExecuteSuccess
        }

        private fun launchDrivingDirections(context: Context, intent: Intent): WPAPIDeepLinkExecuteResult {
            // If no app can handle the directions, show an alert instead.
            try {
                // The audit entry is written before the launch attempt, so it is logged even when
                // no app handles the directions.
                ActivityUtil.addAuditLogItem(AuditLogItem(AuditLogItem.LogType.DrivingDirections,
                    AuditLogItem.CommandActionType.Get, "getting driving directions"))
                val hasGoogleMaps = IntentUtil.needExtraGeoIntentHandling()

                // Set the package forcefully
                if (hasGoogleMaps) {
                    // If the pinned package is not installed, the resulting
                    // ActivityNotFoundException is caught and the alert is shown.
                    intent.setPackage("com.google.android.apps.maps")
                }
                context.startActivity(intent)

                return WPAPIDeepLinkExecuteResult.ExecuteSuccess
            } catch (e: ActivityNotFoundException) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.wp_futureappointment_directionsalert)
                    .setPositiveButton(R.string.wp_generic_ok, null).setTitle("")

                val dialog = builder.create()
                dialog.show()
            }
            // Reached only after the catch, once the alert has been shown.
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnsupported
        }

        /**
         * Opens the external payment URL given in the intent's query parameters, either in the
         * browser after asking the user or in a custom tab.
         */
        private fun openEppUrl(context: Context, intent: Intent?): WPAPIDeepLinkExecuteResult {
            // addExtrasToIntent stores the deep link parameters under this key.
            val params = intent?.getParcelableArrayListExtra<Parameter>("queryparameters")
            if (params == null) {
                return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
            }

            // EppUrl is required for an EPP link.
            for (param in params) {
                // The first eppurl parameter decides the outcome, and later ones are ignored. The
                // name match ignores case.
                if (param.name.equals("eppurl", ignoreCase = true)) {
                    // The URL must be present and start with http.
                    val missingInfo = anyFalse(
                        !StringUtils.isNullOrEmpty(param.value) && param.value.startsWith("http", ignoreCase = true)
                    )
                    missingInfo?.let { return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl }

                    // A server is required.
                    val hasServerSet = anyFalse(Session.getServer() != null)
                    hasServerSet?.let { return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown }

                    // Non-null here because the check just above returned when no server was set.
                    val server = Session.getServer()!!
                    // True sends the URL to the external browser after asking the user. False
                    // opens it in a custom tab.
                    val shouldShowWebUI = WebUtil.shouldOpenExternally(
                        param.value,
                        server.cookieList
                    )
                    if (shouldShowWebUI) {
                        // Ask the user before opening the browser.
                        if (context !is FragmentActivity) {
                            // The prompt needs a FragmentManager, so other contexts get
                            // ExecuteFailedUnknown and nothing is shown.
                            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
                        }
                        val appName = context.getString(R.string.app_name)
                        val message = context.getString(
                            R.string.wp_web_gotobrowser,
                            param.value,
                            appName
                        )
                        val prompt = AlertUtil.createAlertDialog(
                            context,
                            server.theme,
                            "",
                            message,
                            true
                        )

                        prompt.setPositiveButton(
                            context.getString(R.string.wp_web_yes),
                            DialogInterface.OnClickListener { dialog, _ ->
                                WebUtil.openUrlInBrowser(
                                    context,
                                    param.value
                                )
                                dialog.dismiss()
                            }
                        )
                        prompt.setNegativeButton(
                            context.getString(R.string.wp_web_no),
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                        )
                        // The dialog is asynchronous. ExecuteSuccess is returned before the user
                        // answers, including when they decline.
                        prompt.show(context.supportFragmentManager, null)
                    } else {
                        val activityBuilder = CustomTabsIntent.Builder()
                        // If the current theme is not null, we can use the theme's colors
                        val theme = ContextProvider.getCurrentTheme()
                        // Without a current theme the tab keeps its default colors.
                        theme?.let {
                            val animationParams = CustomTabColorSchemeParams.Builder()
                                .setNavigationBarColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR))
                                .build()
                            activityBuilder.setDefaultColorSchemeParams(animationParams)
                        }

                        // Build a custom tabs intent.
                        activityBuilder.setUrlBarHidingEnabled(false)
                        activityBuilder.setDefaultShareMenuItemEnabled(false)
                        activityBuilder.setShowTitle(true)

                        val customTabsIntent = activityBuilder.build()

                        // The override is enabled and the idle timer paused before the tab opens.
                        DeviceUtil.setOverrideEnabled(true)
                        IdleTimer.pauseTimer()
                        val uri = Uri.parse(param.value)

                        // setFlags replaces the flags set so far. The intent ends with exactly
                        // NO_HISTORY and CLEAR_TOP.
                        customTabsIntent.intent
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        customTabsIntent.intent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        // Browsers that don't read these extra keys ignore them.
                        customTabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true)
                        customTabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true)
                        customTabsIntent.launchUrl(context, uri)
                    }
                    return WPAPIDeepLinkExecuteResult.ExecuteSuccess
                }
            }
            // Reached when there is no eppurl parameter at all.
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown
        }

        /**
         * Modify the intent with DeepLink-specific information.
         *
         * @param deepLink The associated DeepLink object representing the URL.
         * @param baseIntent The intent to modify
         * @param featureType The type of feature represented by the deep link
         * @param parameters The deep link parameters
         */
        private fun addExtrasToIntent(
            deepLink: DeepLink,
            baseIntent: Intent,
            featureType: BaseFeatureType,
            parameters: ArrayList<Parameter>
        ): Intent {
            var intentWithExtras = baseIntent
            // The URL is lowercased with Locale.US before the contains check, so only a lowercase
            // feature string can ever match.
            if (deepLink.stripScheme().url.lowercase(Locale.US)
                    .contains(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString)
            ) {
                intentWithExtras.putExtra("linkOrg", true)

                intentWithExtras.putExtra(
                    "communityUpdateContextURL",
                    IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue()
                )
            }

            // Generic jumps get the whole deep link URL as a fragment parameter
            if (featureType === BaseFeatureType.GENERIC_MO_JUMP) {
                // The returned intent is kept, because addToFragmentParameters is used for its
                // return value.
                intentWithExtras = ComponentActivity.addToFragmentParameters(intentWithExtras, "KEY_GENERIC_LINK", deepLink.url)
            }

            // Always added; openEppUrl reads these parameters back under the same key.
            intentWithExtras.putParcelableArrayListExtra("queryparameters", parameters)
            return intentWithExtras
        }

        /**
         * Shows an alert that H2G is unsupported.
         *
         * @param context The context from which to show the alert dialog.
         * @param deepLink The DeepLink object provided by the invoker of the deep link
         * @param callback A DialogCallback to execute when the alert is dismissed.
         */
        @JvmStatic
        fun showH2GUnsupportedAlert(context: Context, deepLink: DeepLink, callback: DialogHelper.DialogCallback?) {

            // Do nothing if the alert is suppressed.
            val missingOptionSet = anyFalse(!deepLink.optionSet.contains(DeepLinkOption.SuppressH2GUnsupportedAlert))
            // Returns without showing anything when SuppressH2GUnsupportedAlert is set.
            missingOptionSet?.let { return }

            val parameters = deepLink.buildParameters()
            // Try to gather the name of the organization
            var orgName: String? = null
            // If several remoteOrgName parameters exist, the last one wins.
            for (parameter in parameters) {
                if ("remoteOrgName".equals(parameter.name, ignoreCase = true)) {
                    orgName = parameter.value
                }
            }

            // If we don't know the orgName, use our generic alert instead
            val alertMessage = if (StringUtils.isNullOrEmpty(orgName)) {
                context.getString(R.string.wp_community_deeplink_error_message_no_org_name,
                    Session.getMyChartBrandName())
            } else {
                // We do know the organization name, include that in the alert.
                context.getString(R.string.wp_community_deeplink_error_message,
                    Session.getMyChartBrandName(), orgName)
            }

            // Show the dialog with the appropriate callback
            DialogHelper.showDialog(context, null, alertMessage, null, callback)
        }

        /**
         * Starts retrieving extra deep link data from the server when the deep link asks for it.
         *
         * @param activity The context handed to the data loader.
         * @param deepLink The DeepLink object to execute.
         * @return True if loading has started.
         */
        private fun retrieveExtraData(
            activity: Context?,
            deepLink: DeepLink
        ): Boolean {
            // Both the option and a loader param are needed. Otherwise execution continues at
            // once.
            if (deepLink.optionSet.contains(DeepLinkOption.RetrieveExtraDataFromServer)) {
                val loader = deepLink.params[DeepLinkParam.DataLoader] as? IDeepLinkLoader
                if (loader != null && activity != null) {
                    // The callback keeps the loader, link and context so it can continue once data
                    // arrives.
                    loader.loadData(deepLink, DeepLinkLoadCallback(loader, deepLink, activity))
                    return true
                }
            }

            return false
        }

        /**
         * Clears the pending deep link and returns the given result.
         */
        private fun finishWithResult(result: WPAPIDeepLinkExecuteResult): WPAPIDeepLinkExecuteResult {
            // Every failure routed through here drops the pending link.
            currentDeepLink = null
            return result
        }

        /**
         * Creates the intent for the feature type of a deep link, with the deep link's extras.
         */
        @JvmStatic
        fun createIntent(
            context: Context?,
            featureType: BaseFeatureType?,
            deepLink: DeepLink
        ): Intent? {
            // A null feature type gives a null intent, which launchIntent reports as
            // ExecuteFailedUnknown unless getResult maps the feature.
            if (featureType == null) {
                return null
            }
            val intent = SpringboardFeatureEntry.createFeatureIntent(context, featureType, deepLink.url)
            if (intent != null) {
                // Adds the query parameters and feature-specific extras that launchIntent and
                // openEppUrl read later.
                return addExtrasToIntent(deepLink, intent, featureType, deepLink.buildParameters())
            }
            return intent
        }

    }
}
