/*
 * Shows the shared external-jump confirmation dialog for a URL passed in an intent extra. This
 * activity closes once the user decides. The dialog is found again by its tag after recreation, so
 * only one is shown. The listener is attached on every onCreate so that it points at the current
 * activity.
 */
package epic.mychart.android.library.springboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.extensibility.GenericExternalJumpDialogFragmentListener
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs

/**
 * Asks the user before opening an external link outside the app, then opens it or closes.
 */
class ExternalJumpPromptActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager has already restored the dialog under TAG, so it is
        // reused. Only on first creation is a new LAUNCH_APP dialog built for the parsed URL and
        // shown.
        val dialog = supportFragmentManager.findFragmentByTag(TAG) as? ExternalJumpDialogFragment
            ?: ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP,
                Uri.parse(intent.getStringExtra(EXTRA_URL)), null).also { it.show(supportFragmentManager, TAG) }
        // The listener is set again on each creation because a restored dialog would otherwise
        // refer to nothing, or to the destroyed activity.
        dialog.setListener(object : GenericExternalJumpDialogFragmentListener(this) {
            override fun onExternalJumpAccepted(action: ExternalJumpDialogFragment.Action?, uri: Uri?, fileDownloadArgs: FileDownloadArgs?) {
                // The base listener handles the accepted action before this activity finishes.
                super.onExternalJumpAccepted(action, uri, fileDownloadArgs)
                finish()
            }

            override fun onExternalJumpCancelled(uri: Uri?) {
                finish()
            }
        })
    }

    companion object {
        private const val EXTRA_URL = "ExternalJumpPromptActivity.url"
        private const val TAG = "ExternalJumpPromptActivity.dialog"

        fun makeIntent(context: Context, url: String): Intent =
            Intent(context, ExternalJumpPromptActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
