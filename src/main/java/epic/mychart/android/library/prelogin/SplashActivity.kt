/*
 * Shows the splash layout, then decides whether to hand off to an authenticated launch, open
 * login, or run a deep link from the launch intent. onCreate runs handleLaunchIntent, calls
 * proceedToLoginIfNeeded once right away and again after a resource-defined delay, then handles
 * any ACTION_VIEW deep link. The flags deepLinkHandled, activityStarted and loginLaunched are
 * shared across these paths so proceedToLoginIfNeeded starts login at most once and stops once
 * another screen has been started.
 */
package epic.mychart.android.library.prelogin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.general.DeepLinkHandler
import epic.mychart.android.library.utilities.ActivityUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Activity to display a splash screen before going to the login page
 */
open class SplashActivity : PreLoginMyChartActivity() {
    /**
     * Set only when a deep link executes successfully or fails as H2G unsupported; while true,
     * proceedToLoginIfNeeded will not open login.
     */
    private var deepLinkHandled: Boolean = false
    /**
     * Set by the startActivity override after any launch from this activity, so a later
     * proceedToLoginIfNeeded only completes the splash.
     */
    private var activityStarted: Boolean = false
    /**
     * getAndSet lets only the first qualifying proceedToLoginIfNeeded call, immediate or delayed,
     * start login.
     */
    private val loginLaunched = AtomicBoolean(false)
    /**
     * Deep links for these features go to PreloginDeeplinkManager instead of DeepLinkHandler.
     */
    private val deepLinkFeatures = listOf(DeepLinkFeatureIdentifier.ORG_SELECT.featureString, DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wp_splash)
        // Runs before the delay is scheduled because it may call finish, which the isFinishing
        // check below relies on.
        handleLaunchIntent()

        // apply any default preferences if they have not been set
        PreferenceManager.setDefaultValues(this, R.xml.wp_preferences, false)

        // We should not do a delay if the activity is finishing
        if (!isFinishing) {
            val splashDelayMillis = resources.getInteger(R.integer.wp_splash_delay_millis).toLong()

            // The immediate call runs before handleDeepLinkIntent, so it sees deepLinkHandled as
            // false; only this delayed call can see a deep link that was already handled.
            Handler(Looper.getMainLooper()).postDelayed({
                proceedToLoginIfNeeded()
            }, splashDelayMillis)
            // proceed to login immediately without delay if needed
            proceedToLoginIfNeeded()
        }
        handleDeepLinkIntent()
    }

    /**
     * @param savedInstanceState if the activity is being re-initialized, this Bundle contains the most recently supplied data.  Note: Otherwise it is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {}

    /**
     * A splash screen has no data, so these base-class hooks report ready and do nothing.
     */
    override fun isDataLoaded(): Boolean {
        return true
    }

    override fun refreshViews() {}

    override fun isReady() = true

    override fun initializeViews() {}

    override fun getRetainedData(): Any? {
        return null
    }

    override fun restoreRetainedData(data: Any?) = false

    override fun restoreSavedState(savedInstanceState: Bundle) {}

    override fun loadData() {}

    private fun isAuthenticated() : Boolean {
        // Any status other than NOT_AUTHENTICATED counts, including partial authentication.
        return WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        activityStarted = true
    }

    private fun finishIfReopened() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing instance was reused rather than freshly
        // created.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0) {
            finish()
        }
    }

    /**
     * Hands off the launch if already authenticated, and finishes the activity if it was brought to the front
     * without an authenticated deep link to handle.
     */
    private fun handleLaunchIntent() {
        val reopened = intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0
        // A fresh launch by an authenticated user is handed off immediately.
        if (!reopened && isAuthenticated()) {
            ActivityUtil.handleAuthenticatedLaunch(this)
        }
        val postAppLinkFromToken = (intent.data != null && isAuthenticated())
        // A reopened splash stays only when it carries data and the user is authenticated.
        // Reopened without data, or unauthenticated, it finishes.
        if (reopened && !postAppLinkFromToken) {
            finish()
        }
    }

    private fun proceedToLoginIfNeeded() {
        if (activityStarted) {
            completeSplash()
            return
        }
        // getAndSet comes last, so loginLaunched is consumed only when the user is unauthenticated
        // and no deep link was handled.
        if (!isAuthenticated() && !deepLinkHandled && !loginLaunched.getAndSet(true) ) {
            completeSplash()
            var intent = Intent(this, LoginActivity::class.java)

            // Self-submitted apps use the manager's launch intent instead of LoginActivity; if
            // applicationContext is null, LoginActivity is kept.
            if (MyChartManager.isSelfSubmittedApp()) {
                applicationContext?.let {
                    intent = MyChartManager.getLaunchIntent(it)
                }
            }
            startActivity(intent)
        }
    }

    private fun handleDeepLinkIntent() {
        // Only an ACTION_VIEW intent with data is treated as a deep link.
        intent?.data?.takeIf {
            intent.action == Intent.ACTION_VIEW
        }?.let {
            val deepLink = DeepLink(it.toString())
            // Feature strings are matched case-insensitively against ORG_SELECT and TOKEN_LOGIN.
            val isPreauthFeature = deepLinkFeatures.any { str -> str.equals(deepLink.featureString, ignoreCase = true) }
            if (isPreauthFeature) {
                // These features are handled by the prelogin deep link manager.
                PreloginDeeplinkManager.handleDeeplink(this, null, deepLink)
                completeSplash()
                finishIfReopened()
                return
            }
            deepLink.optionSet.add(DeepLinkOption.PreventSwitchOrgsOnLoginPage)
            deepLink.optionSet.add(DeepLinkOption.SuppressH2GUnsupportedAlert)
            deepLink.optionSet.add(DeepLinkOption.ExternalDeepLink)
            // SwitchPersonContext is added only when the user is not authenticated.
            if (!isAuthenticated()) {
                deepLink.optionSet.add(DeepLinkOption.SwitchPersonContext)
            }
            val executionResult = DeepLinkHandler.executeDeepLink(this, deepLink as DeepLink?)
            when (executionResult) {
                WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported -> {
                    deepLinkHandled = true
                    // Removing the suppression lets the alert show; the activity finishes when the
                    // alert is dismissed.
                    deepLink.optionSet.remove(com.brivitra.patientengagement.core.deeplink.DeepLinkOption.SuppressH2GUnsupportedAlert)
                    DeepLinkHandler.showH2GUnsupportedAlert(this, deepLink, object: DialogHelper.DialogCallback {
                        override fun onButtonClicked(dialog: DialogInterface, which: Int) {}
                        override fun onDismiss(dialog: DialogInterface) { finish() }
                    })
                }
                WPAPIDeepLinkExecuteResult.ExecuteSuccess -> {
                    deepLinkHandled = true
                    completeSplash()
                    finishIfReopened()
                }
                else -> {
                    // Any other result leaves deepLinkHandled false, so the delayed call can still
                    // open login.
                    finishIfReopened()
                }
            }
        }
    }
}
