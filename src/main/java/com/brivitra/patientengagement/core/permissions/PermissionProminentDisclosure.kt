/*
 * Maps runtime permission strings to disclosure groups and remembers, per group in shared
 * preferences, whether the user agreed to that group's disclosure. Each group's message is
 * formatted with the device name from the MyChartRef component API. Callers find a group with
 * findByPermission, get its message from getProminentDisclosure, which is null once accepted, and
 * call markProminentDisclosureAccepted after agreement. Permission lists depend on the running API
 * level, so the same string can map to different groups on different devices.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Prominent Disclosure
 *
 * Certain permissions need a disclosure regarding the permission(s) shown prior to launching the runtime
 * permission request. Once a disclosure is accepted, it is remembered per group in shared preferences.
 */
enum class PermissionProminentDisclosure {
    /**
     * ACCESS_BACKGROUND_LOCATION is listed only when the SDK is exactly Q (29); on other levels
     * that string matches no group.
     */
    LOCATION {
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                arrayOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }

        override fun getProminentDisclosureString(context: Context): String {
            // When the component API is not registered, mcRef is null and the device-name argument
            // passed to getString is null.
            val mcRef : IMyChartRefComponentAPI? =  ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            return context.resources.getString(
                        R.string.wp_permissions_prominent_disclosures_location,
                        mcRef?.getDeviceName(context)
                    )
        }
    },
    CAMERA {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.CAMERA
            )

        override fun getProminentDisclosureString(context: Context): String {
            val mcRef : IMyChartRefComponentAPI? =  ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_camera,
                mcRef?.getDeviceName(context)
            )
        }
    },
    MICROPHONE {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.RECORD_AUDIO
            )

        override fun getProminentDisclosureString(context: Context): String {
            val mcRef : IMyChartRefComponentAPI? =  ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_microphone,
                mcRef?.getDeviceName(context)
            )
        }
    },
    STORAGE {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

        override fun getProminentDisclosureString(context: Context): String {
            val mcRef : IMyChartRefComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            return context.resources.getString(
                        R.string.wp_permissions_prominent_disclosures_storage,
                        mcRef?.getDeviceName(context)
                    )
        }
    },

    PHONE {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.CALL_PHONE
            )

        override fun getProminentDisclosureString(context: Context): String {
            val mcRef : IMyChartRefComponentAPI? =  ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            return context.resources.getString(
                        R.string.wp_permissions_prominent_disclosures_call_phone,
                        mcRef?.getDeviceName(context)
                    )
        }
    },
    BLUETOOTH {
        override val permissions: Array<String>
            get() =if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            } else {
                arrayOf(
                    Manifest.permission.BLUETOOTH
                )
            }

        override fun getProminentDisclosureString(context: Context): String {
            val mcRef : IMyChartRefComponentAPI? =  ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_bluetooth,
                mcRef?.getDeviceName(context)
            )
        }
    },
    NOTIFICATION {
        override val permissions: Array<String>
            get() {
                // Below TIRAMISU (33) the list is empty, so POST_NOTIFICATIONS finds no group
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
                return arrayOf()
            }

        override fun getProminentDisclosureString(context: Context): String {
            val mcRef : IMyChartRefComponentAPI? =  ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_notifications,
                mcRef?.getDeviceName(context)
            )
        }
    };

    /**
     * Each constant computes this in a getter, so every access builds a fresh array for the
     * current SDK level.
     */
    abstract val permissions: Array<String>

    /**
     * Returns the disclosure message.
     * If returns null:
     *  Permission does not need a disclosure
     */
    abstract fun getProminentDisclosureString(context: Context) : String?

    /**
     * Returns disclosure string, or null if it was already accepted
     */
    fun getProminentDisclosure(context: Context): String? {
        val preferences = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE)
        // The key is the prefix plus the constant's name, for example "Group_CAMERA". A missing
        // key reads as false, so a group stays pending until it is marked.
        if(preferences.getBoolean(PD_PREFS_GROUP_KEY + this, false))
            return null
        return getProminentDisclosureString(context) ?: return null
    }

    /**
     * Writes true under the same per-group key that getProminentDisclosure reads. apply() updates
     * the in-memory preferences at once and writes to disk asynchronously.
     */
    fun markProminentDisclosureAccepted(context: Context) {
        val preferences = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putBoolean(PD_PREFS_GROUP_KEY + this, true)
        editor.apply()
    }

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose list contains the
         * string. For example, on API 29 ACCESS_FINE_LOCATION maps to LOCATION, and a string such
         * as READ_CONTACTS returns null.
         */
        fun findByPermission(permissionString: String): PermissionProminentDisclosure? {
            for (value in values()) {
                if (value.permissions.contains(permissionString))
                    return value
            }
            return null
        }

        /**
         * Name of the shared preferences file that holds every group's accepted flag.
         */
        private const val PD_PREFS_KEY = ""
        private const val PD_PREFS_GROUP_KEY = "Group_"
    }
}
