package com.brivitra.patientengagement.core.session

import android.content.Context
import android.net.Uri
import android.util.Log
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.anyFalse
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener

/***
 * Jump Url Manager tracks the information for Org To Org jumps.
 * When Org A is jumping to Org B it only shares a minimal amount of information in the deep link.
 * After token login to Org B, the service requests organization info and relies on the Org Manager
 * to obtain the setting for onboarding (limited/unlimited.   For OrgToOrg Jumps, this onboarding
 * path is not supported because the user was already logged in on Org A.
 */
class MyChartOrgToOrgJumpManager {
    companion object {
        private var pendingJumpUrl: String? = null

        /**
         * Reading the pending jump consumes it: the stored URL is cleared, so a second call
         * returns null until storeJumpUrl runs again.
         */
        @JvmStatic
        fun getPendingJumpUri(): Uri? {
            return if (StringUtils.isNullOrWhiteSpace(pendingJumpUrl))
                null
            else {
                Uri.parse(pendingJumpUrl)
                    .also { pendingJumpUrl = null }
            }
        }

        /**
         * Unlike getPendingJumpUri, this check leaves the stored URL in place. Null, empty and
         * whitespace-only URLs all count as no pending jump.
         */
        @JvmStatic
        fun hasPendingJump(): Boolean = !(StringUtils.isNullOrWhiteSpace(pendingJumpUrl))

        /***
         * Extract token from URL like: https://mychart.example.org:443/oauth2rdr.css?code=xxxxx&state=yyyy&token=xxxxx&session=xxxxx
         */
        private fun extractTokenFromUrl(redirectUrl: String): String? {
            val uri = Uri.parse(redirectUrl)
            return uri.getQueryParameter("token");
        }

        @JvmStatic
        fun storeJumpUrl(deepLinkUrl: String) {
            val jumpUri = Uri.parse(deepLinkUrl)
            // The error branch runs when anyFalse returns non-null, meaning the host is not
            // tokenlogin, compared without regard to case.
            anyFalse(jumpUri.host.equals("tokenlogin", ignoreCase = true))?.let {
                Log.e("MyChart", "setJumpToken: illegal jump uri format send to jump manager")
            }
            pendingJumpUrl = deepLinkUrl
        }


        /**
         * Gets an oauth token implicitly, for the org that the user just logged out of.
         */
        @JvmStatic
        fun tryToJumpToRemoteOrg(
            context: Context,
            response: GetLoginTokenResponse?,
            args: MyChartWebArgs?,
            callback: IOrgToOrgCallback
        ) {
            // With no response there is no redirect URL to take a token from, so the jump fails at
            // once.
            if (response == null) {
                callback.onComplete(false)
                return
            }

            val referenceCs = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            val applicationCs = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

            val redirectUrl = response.redirectURL
            val token = extractTokenFromUrl(redirectUrl)

            // Every condition must hold. If any is false, the callback reports failure before any
            // phonebook fetch or profile clearing.
            anyFalse(
                    args != null, // mychart web args arent null
                    referenceCs != null, // have reference component
                    applicationCs != null, // have application component
                    !(applicationCs != null && applicationCs.isOnboardingLimited()), // not onboarding limited
                    response.canJumpToRemoteOrg(), // onboarding flag not in the response
                    args?.getPageUrl() == "handleepichttp", // this is a jump request
                    args?.getParameters()?.any { it.getName() == "epichttp" && it.getValue()
                        .startsWith("epichttp://home") } == true, // redirects to home
                    !StringUtils.isNullOrWhiteSpace(token))?.let {
                callback.onComplete(false)
                return
            }

            // referenceCs is non-null here because of the checks above, so the fetch always runs.
            referenceCs?.fetchPhonebookEntries(context, object : OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> {
                override fun onWebServiceComplete(phonebookEntries: List<IAuthenticationComponentAPI.IPhonebookEntry>?) {
                    // The application component is looked up again when the fetch completes.
                    val applicationCs = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
                    // An entry matching the primary org key wins. The fallback key is tried only
                    // when no entry matches the primary key.
                    var orgToOrgPath = phonebookEntries?.firstOrNull { it.getOrgKey() == response.getPrimaryOrgKey() }
                    if(orgToOrgPath == null) {
                        orgToOrgPath = phonebookEntries?.firstOrNull { it.getOrgKey() == response.getFallbackOrgKey() }
                    }

                    // With a null phonebook or no entry matching either key, the jump fails before
                    // any profiles are cleared.
                    anyFalse(orgToOrgPath != null, applicationCs != null)?.let {
                        callback.onComplete(false)
                        return
                    }

                    /**
                    * 1. Erase existing profiles and such from the current Org before jumping
                    * 2. Build a jump url and store it.  After token login the org jump manager will notice its presence
                    * 3. Return true on success, false on failure
                     */

                    //Erase existing profiles and such from the current Org before jumping
                    applicationCs?.clearProfiles(context, null, false)
                    // The host tokenlogin matches the format storeJumpUrl expects. The token was
                    // checked above to be non-blank.
                    storeJumpUrl("epichttp://tokenlogin?oauthtoken=${token}&orgid=${orgToOrgPath?.getOrgId()}")
                    callback.onComplete(true)
                }
            });
        }
    }

}
