/*
 * Shows one MessagingMode on the conversations web page. It stores the mode in the extras bundle
 * and restores it from any bundle that carries the key. Remote organizations are always supported
 * and the picker is shown unless a subclass overrides that. Incoming deep links are rewritten,
 * renaming the remoteOrgId query parameter to h2g_org_id, before the base manager handles them.
 */
package com.brivitra.patientengagement.messaging

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

/**
 * Class dedicated to showing [MessagingMode]s on the conversations H2G webpage
 * where conversations between patients and remote organizations can be viewed and composed.
 */
open class OutpatientConversationWebViewFragmentManager : MyChartWebViewFragmentManager {
    private var mode: MessagingMode? = null

    override fun supportsRemoteOrganization() = true

    override fun shouldShowOrganizationPicker() = true

    override fun setExtras(extras: Bundle?) {
        super.setExtras(extras)
        // A bundle without MODE keeps the current mode rather than clearing it.
        mode = extras?.getParcelable(MODE) ?: mode
    }

    constructor() : this(null)

    internal constructor(mode: MessagingMode?) : super() {
        this.mode = mode
        // The mode is written into the extras as well, so a copy rebuilt through setExtras gets
        // the same mode back.
        getExtras().putParcelable(MODE, this.mode)
    }

    override fun onDeepLink(fragment: MyChartWebViewFragment, deepLink: IDeepLink, forOrganization: PEOrganizationInfo) {
        val modifiedDeepLink = replaceOrgIdInDeepLink(deepLink)
        super.onDeepLink(fragment, modifiedDeepLink, forOrganization)
    }

    /**
     * Returns the link unchanged when the deep-link component is unavailable; otherwise it builds
     * a new link from the rewritten URI.
     */
    private fun replaceOrgIdInDeepLink(deepLink: IDeepLink): IDeepLink {
        var modifiedDeepLink = deepLink

        val deepLinkAPI = ComponentAPIProvider.getInstance().getComponentAPI<IDeepLinkComponentAPI>(
            ComponentAPIKey.DeepLinkManager,
            IDeepLinkComponentAPI::class.java
        )

        if (deepLinkAPI != null) {
            val UriFromDeepLink = Uri.parse(deepLink.url)
            if (UriFromDeepLink != null) {
                // For example, ?remoteOrgId=42&tab=1 becomes ?h2g_org_id=42&tab=1, with the other
                // parameters and their order kept.
                val uri =
                    UriFromDeepLink.replaceQueryParameter(ORG_ID_PARAM_IN_DEEPLINK, ORG_ID_PARAM_FOR_APPT_VISIT)
                modifiedDeepLink = deepLinkAPI.constructDeepLinkFromUri(uri)
            }
        }

        return modifiedDeepLink
    }

    // Rebuilds the query, renaming the key that matches keyToReplace (ignoring case) to newKey
    private fun Uri.replaceQueryParameter(keyToReplace: String, newKey: String): Uri {
        val builder = buildUpon()
        builder.clearQuery()

        // queryParameterNames holds each name once and getQueryParameter returns only the first
        // value, so a=1&a=2 becomes a=1.
        for (key in queryParameterNames) {
            val value = getQueryParameter(key)
            // The match ignores case, so REMOTEORGID is renamed too.
            val adjustedKey = if (key.lowercase() == keyToReplace.lowercase()) newKey else key

            builder.appendQueryParameter(adjustedKey, value)}

        return builder.build()
    }

    internal companion object {
        private val MODE = "KEY_MESSAGING_MODE"
        const val ORG_ID_PARAM_IN_DEEPLINK = "remoteOrgId"
        const val ORG_ID_PARAM_FOR_APPT_VISIT = "h2g_org_id"
    }
}
