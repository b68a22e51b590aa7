/*
 * Static helpers that print a WebView's page through the Android print service, check a user's
 * printing permission and manage a print onboarding screen. printWebView posts the job onto the
 * WebView's message queue. There, executePrint builds a print adapter named after the job, hands
 * it to PrintManager with default attributes and records a feature-usage audit. Onboarding state
 * lives in the MyChartRef component under the PRINTONBOARDINGCOMPLETE key. getOnboardingFragment
 * reads that key through isOnboardingComplete, and setOnboardingComplete writes it. The component
 * is looked up on each call; when it is absent, the write does nothing and the read passes null to
 * StringUtils.isNullOrEmpty.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.PrintOnboardingHostFragment
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext

class PrintUtil {

    companion object {
        private fun executePrint(context: Context, webView: WebView, printJobName: String) {
            val printManager : PrintManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            // The adapter renders the WebView's current content, and the same name labels both the
            // adapter and the print job.
            val printDocumentAdapter: PrintDocumentAdapter = webView.createPrintDocumentAdapter(printJobName)
            val attributes: PrintAttributes = PrintAttributes.Builder().build()
            printManager.print(printJobName, printDocumentAdapter, attributes)
            // The usage audit is recorded right after the job is handed to PrintManager.
            AuditUtil.logFeatureUsage(AuditUtil.FeatureTrackingMetric.MOBILE_PRINT)
        }

        private fun isOnboardingComplete(): Boolean {
            val api: IMyChartRefComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            // Returns true when the stored text for the key is null or empty, which includes the
            // case where the component is missing.
            return StringUtils.isNullOrEmpty(api?.getTranslatedText("PRINTONBOARDINGCOMPLETE", false))
        }

        fun getOnboardingFragment(userContext: UserContext): Fragment? {
            // Returns a new onboarding fragment only when isOnboardingComplete returns true, and
            // null otherwise.
            return if (isOnboardingComplete()) PrintOnboardingHostFragment.newInstance(userContext) else null
        }

        fun setOnboardingComplete() {
            val api: IMyChartRefComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            api?.setRememberedLogin("true", "PRINTONBOARDINGCOMPLETE", false)
        }

        /**
         * The print onboarding has been shown and left, so it is not shown again.
         */
        fun onOnboardingHiddenChanged() {
            setOnboardingComplete()
        }

        fun showPrintError(context: Context) {
            ToastUtil.makeText(context, context.getString(R.string.wp_webview_print_error), Toast.LENGTH_SHORT).show()
        }

        fun printWebView(context: Context, webView: WebView, printJobName: String) {
            // Posting defers the print until the WebView's queued work has run.
            webView.post { executePrint(context, webView, printJobName) }
        }

        fun hasMobilePrintingPermission(user: IPEUser): Boolean {
            // Printing is allowed only for users who hold the MOBILEPRINTING security point.
            return user.hasSecurityPoint("MOBILEPRINTING")
        }
    }
}
