/*
 * Requests runtime permissions after showing any prominent disclosures not yet agreed to. Each
 * request entry point passes its strings to showProminentDisclosures with a callback: onAccepted
 * issues the real system request, and onSkipped reports an empty result instead.
 * showProminentDisclosures maps the strings to PermissionProminentDisclosure groups and lets the
 * MyChartRef component API take over when it returns true; otherwise it shows one combined dialog
 * or proceeds directly. Agreeing stores each group as accepted so its disclosure is not shown
 * again, and isPermissionGroupRequested separately checks the manifest.
 */
package com.brivitra.patientengagement.core.permissions

import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil

class PermissionUtil {
    companion object {
        /**
         * Requests the specified permission group after its prominent disclosure.
         *  permission - The permission group in question
         *  launcher - The launcher to invoke the request
         */
        fun requestPermission(
            context: Context,
            permission: PermissionGroup,
            launcher: ActivityResultLauncher<Array<String>>
        ) {
            showProminentDisclosures(context, permission.permissions, false, object:IOnProminentDisclosuresCompleted{
                override fun onSkipped() {
                    // Skipping still launches, but with an empty array, so the launcher's result
                    // callback runs with nothing granted instead of never running.
                    launcher.launch(arrayOf())
                }

                override fun onAccepted() {
                    // permissions is read again here, which yields a new array for the current SDK
                    // level.
                    launcher.launch(permission.permissions)
                }
            })
        }

        fun <T> requestPermissionForActivity(
            activity: T,
            permissions: Array<String>,
            requestCode: Int) where T : FragmentActivity, T: FileUtil.FileChooserTypeSelectionListener {
            showProminentDisclosures(activity, permissions, false, object : IOnProminentDisclosuresCompleted{
                override fun onSkipped() {
                    // Calls the activity's result handler directly with empty grant results. Code
                    // waiting on requestCode then sees nothing granted, and no system prompt
                    // appears.
                    activity.onRequestPermissionsResult(requestCode, permissions, intArrayOf())
                }

                override fun onAccepted() {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode)
                }
            })
        }

        /**
         * Generic implementation for requesting permission through a fragment.  This delegates the result to the FileChooserTypeSelectionListener (fragment).
         */
        fun <T> requestPermissionForFragment(
            fragment: T,
            permissions: Array<String>,
            requestCode: Int
        ) where T : Fragment, T : FileUtil.FileChooserTypeSelectionListener {
            // The !! throws if the fragment has no context, such as when it is not attached.
            showProminentDisclosures(fragment.context!!, permissions, false, object : IOnProminentDisclosuresCompleted {
                override fun onSkipped() {
                    fragment.onRequestPermissionsResult(requestCode, permissions, intArrayOf())
                }

                override fun onAccepted() {
                    // The result arrives in the fragment's onRequestPermissionsResult under the
                    // same requestCode that the skip path uses.
                    fragment.requestPermissions(permissions, requestCode)
                }
            })
        }


        /**
         *
         * Call this to show the list of prominent disclosures that were not accepted yet.  Fires a popup message with the disclosures.
         * Generates disclosure based on list of permissions's prominent disclosures.  Runs callback, with result.
         */
        fun showProminentDisclosures(
            context: Context,
            permissionStrings: Array<String>,
            skipProminentDisclosure: Boolean = false,
            callback: IOnProminentDisclosuresCompleted
        ) {
            // One message for each group not yet accepted.
            val prominentDisclosures = mutableListOf<String>()
            // Every distinct group touched, accepted or not; all of them are marked when the user
            // agrees.
            val permissionsGroups = mutableListOf<PermissionProminentDisclosure>()
            permissionStrings.forEach {
                val group = PermissionProminentDisclosure.findByPermission(it)
                // Checking for the group keeps one message when several strings share a group, for
                // example ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION both map to LOCATION.
                // Strings that match no group are ignored.
                if (group != null && !permissionsGroups.contains(group)) {
                    permissionsGroups.add(group)
                    //Explicitly marked as shown when accepted (Actually clicking "Agree", not just showing the info popup)
                    val disclosure = group.getProminentDisclosure(context)

                    if (disclosure != null) {
                        prominentDisclosures.add(disclosure)
                    }
                }
            }

            val mcRef : IMyChartRefComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            // If the component API returns true, it shows its own disclosure and later drives the
            // callback. A missing API or a false result falls through to the local handling. The
            // component is consulted even when skipProminentDisclosure is set.
            if (
                mcRef?.requestPermissionsWithDisclosure(
                    context,
                    permissionStrings,
                    object : IOnProminentDisclosuresCompleted {
                        override fun onAccepted() {
                            permissionsGroups.forEach {
                                it.markProminentDisclosureAccepted(context)
                            }
                            callback.onAccepted()
                        }

                        override fun onSkipped() {
                            callback.onSkipped()
                        }
                    }
                ) == true) {
                /*
                Skip showing the disclosure as the component API is showing it.
                */
            } else if(skipProminentDisclosure) {
                // The skip flag proceeds without marking any group, so their disclosures stay
                // pending for later requests.
                callback.onAccepted()
            }else if (prominentDisclosures.size > 0) {
                val disclosure = StringBuilder()
                // Messages are joined with a blank line between them but not after the last one.
                // For example, A and B give "A\n\nB", and then the share-info paragraph follows
                // after another blank line.
                prominentDisclosures.indices.forEach {
                    disclosure.append(prominentDisclosures[it])
                    if (it + 1 < prominentDisclosures.size) {
                        disclosure.append("\n\n")
                    }
                }
                val deviceName : String? = mcRef?.getDeviceName(context)
                disclosure.append("\n\n")
                    .append(
                        context.resources.getString(
                            R.string.wp_permissions_prominent_disclosures_share_info,
                            deviceName
                        )
                    )
                // The organization theme wins, with the component's theme as fallback; null is
                // passed when both are absent.
                val theme : IPETheme? = ContextProvider.getInstance().organizationContext?.organization?.theme ?: mcRef?.theme
                // The plural title uses the number of pending disclosures, so two messages select
                // the plural form.
                val fragment = AlertUtil.createAlertDialog(context, theme,
                    context.resources.getQuantityString(
                        R.plurals.wp_permissions_prominent_disclosures_title,
                        prominentDisclosures.size,
                        deviceName
                    ),
                    disclosure.toString(), false
                )

                // Agreeing marks every group in permissionsGroups, including ones already
                // accepted, before continuing.
                fragment.setPositiveButton(context.resources.getString(R.string.wp_permissions_prominent_disclosures_agree)) { _, _ ->
                    permissionsGroups.forEach {
                        it.markProminentDisclosureAccepted(context)
                    }
                    callback.onAccepted()
                }

                fragment.setNegativeButton(context.resources.getString(R.string.wp_permissions_prominent_disclosures_skip)) { _, _ ->
                    callback.onSkipped()
                }

                // Showing a DialogFragment after state is saved throws, so a non-AppCompatActivity
                // context or a saved state gets onDisclosureNotShown instead, and neither
                // onAccepted nor onSkipped runs.
                if (context is AppCompatActivity && !context.supportFragmentManager.isStateSaved) {
                    fragment.show(context.supportFragmentManager, "PD_POPUP")
                } else {
                    //If we can't show it properly don't show a prominent disclosure
                    callback.onDisclosureNotShown()
                }
            } else {
                // When nothing is pending, for example because every group was accepted earlier,
                // the request goes ahead directly.
                callback.onAccepted()
            }
        }

        /**
         * Returns true if the permission group was requested at least once within the application manifest
         */
        fun isPermissionGroupRequested(context: Context, permission: PermissionGroup): Boolean {
            // requestedPermissions is null when the manifest declares none, and the null-safe
            // check treats that as false; any exception, such as NameNotFoundException, also gives
            // false. A group whose list is empty on this SDK, such as STORAGE on Q and up, always
            // returns false.
            try {
                val permissions =
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
                permission.permissions.forEach {
                    if (permissions?.contains(it) == true) {
                        return true
                    }
                }
                return false
            } catch (e: java.lang.Exception){
                return false
            }
        }
    }
}
