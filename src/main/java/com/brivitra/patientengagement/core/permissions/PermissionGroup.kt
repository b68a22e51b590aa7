package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.os.Build

/**
 * Defines groups of permissions that logically align with each other in day to day use within apps.
 * This should generally be used instead of raw permission strings to stay up to date on API level differences.
 */
enum class PermissionGroup {
    /**
     * Includes WRITE_EXTERNAL_STORAGE
     */
    STORAGE {
        // From Q the group is empty, so requesting STORAGE asks for nothing.
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf()
            } else {
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
    },

    /**
     * Contains CALL_PHONE
     */
    PHONE {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.CALL_PHONE
            )
    },

    /**
     * Contains WRITE_EXTERNAL_STORAGE and CAMERA
     */
    CAMERA {
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // storage no longer required from Q
                arrayOf(
                    Manifest.permission.CAMERA
                )
            } else {
                // Below Q, storage write is requested along with the camera.
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
    },

    /**
     * Contains RECORD_AUDIO and CAMERA
     */
    VIDEO_VISIT {
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // storage no longer required from Q
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
            } else {
                // Below Q, storage write is requested along with the camera and microphone.
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
    },

    /**
     * Contains ACCESS_COARSE_LOCATION.
     */
    APPROXIMATE_LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
    },

    /**
     * Contains ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.  This ends up mapping to the same permissions as APPOINTMENT_ARRIVAL_LOCATION
     * above API 29.
     */
    LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
    },

    /**
     * ACCESS_BACKGROUND_LOCATION on API 29+, does not include foreground permissions.
     */
    BACKGROUND_LOCATION {
        // Foreground location is never included, so callers need LOCATION as well. Below Q the
        // group is empty.
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            } else {
                arrayOf() // no background on lower apis
            }
    },

    /**
     * This is a special group that has limited use.
     * API 29:  Includes both foreground and background permissions.
     * Other APIs:  Includes only the foreground permissions.
     */
    APPOINTMENT_ARRIVAL_LOCATION {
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
    },

    /**
     * Contains all bluetooth-related permissions
     */
    BLUETOOTH_ALL {
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
            } else {
                arrayOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
            }
    },
    BLUETOOTH {
        // Unlike BLUETOOTH_ALL, from S only scan and connect are listed. The legacy pair is used
        // only below S.
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            } else {
                arrayOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
            }
    },

    /**
     * Android 13+ only
     */
    NOTIFICATION {
        override val permissions: Array<String>
            get() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
                // Below TIRAMISU the group is empty, so there is nothing to request.
                return arrayOf()
            }
    };

    /**
     * Get the set of permissions for this group given the android version.
     */
    abstract val permissions: Array<String>
}
