package epic.mychart.android.library.general

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader

/**
 * The callback for a DeepLink to be handled
 * @param loader DeepLinkLoader
 * @param deepLink the DeepLink to be handled
 * @param context the Context to execute the DeepLink in
 */
internal class DeepLinkLoadCallback(
    private val loader: IDeepLinkLoader,
    private val deepLink: DeepLink,
    private val context: Context
) : (Boolean) -> Unit {
    /**
     *  Executes the deep link without retrieving extra data from the server again,
     *  or clears the current deep link.
     */
    override fun invoke(recognized: Boolean) {
        // The loader reports whether it recognized the link before this callback decides between
        // executing and discarding it.
        if (recognized) {
            val link = loader.createDeepLink(deepLink)
            // Dropping this option keeps the execution from asking the server for extra data a
            // second time.
            link.options.remove(DeepLinkOption.RetrieveExtraDataFromServer)
            DeepLinkHandler.executeDeepLink(context, link)
        } else {
            // An unrecognized link is dropped rather than executed.
            DeepLinkHandler.currentDeepLink = null
        }
    }
}
