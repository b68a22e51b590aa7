/*
 * Decides which steps of the appointment arrival permission screen to show and supplies its
 * localized text. The Boolean helpers combine the Android version, whether this is the initial
 * load, a LocationPermissionStatus and live permission checks. The text helpers read string
 * resources; some choose a variant by API level or status, and some join paragraphs with blank
 * lines. The object holds no state, so any helper can be called in any order with a valid Context.
 */
package epic.mychart.android.library.location.fragments

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import epic.mychart.android.library.R
import epic.mychart.android.library.utilities.LocationUtil
import epic.mychart.android.library.utilities.PermissionUtil

internal object AppointmentPermissionHelper {
    /**
     * True only on API S or later, after the initial load, while prerequisites are still missing
     * and background location is not granted. For example, a non-initial load with
     * MISSING_PRECISE_LOCATION_PERMISSION and no background grant gives true.
     */
    fun shouldShowBackgroundLocationRationale(context: Context, isInitialLoad: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET && !isInitialLoad && !PermissionUtil.hasPermission(context, PermissionGroup.BACKGROUND_LOCATION)
    }

    /**
     * Uses the same gates as the background rationale but checks the foreground LOCATION group, so
     * both can be true together when neither permission is held.
     */
    fun shouldShowLocationPermissionPrompt(context: Context, isInitialLoad: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET
                && !isInitialLoad
                && !PermissionUtil.hasPermission(context, PermissionGroup.LOCATION)
    }

    /**
     * Because && binds tighter than ||, on API S and up this is true either when all prerequisites
     * are met or when LOCATION is already granted after the initial load; below API S it is always
     * false. For example, an initial load on API S with MISSING_BACKGROUND_LOCATION_PERMISSION
     * gives false.
     */
    fun shouldSkipLocationPrompt(context: Context, isInitialLoad: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (status == LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET
                || !isInitialLoad
                && PermissionUtil.hasPermission(context, PermissionGroup.LOCATION))
    }

    /**
     * Parsed as ALL_PREREQUISITE_MET || (API S+ && not initial && background granted). A fully met
     * status therefore returns true on any Android version, unlike the other version-gated
     * predicates.
     */
    fun shouldRequestLocationAccess(context: Context, isInitialLoad: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return status == LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !isInitialLoad
                && PermissionUtil.hasPermission(context, PermissionGroup.BACKGROUND_LOCATION)
    }

    /**
     * Excludes MISSING_LOCATION_SERVICE as well as the fully met status, and applies only after
     * the initial load. shouldShowBackgroundPrompt runs the same test for the initial load, so for
     * one status and load state at most one of the two is true.
     */
    fun shouldRequestExactAlarm(isInitialLoad: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isInitialLoad && status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET && status != LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

    /**
     * For example, an initial load on API S with MISSING_BACKGROUND_LOCATION_PERMISSION gives true
     * here and false from shouldRequestExactAlarm.
     */
    fun shouldShowBackgroundPrompt(isInitialLoad: Boolean, status: LocationUtil.LocationPermissionStatus): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isInitialLoad && status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET && status != LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE
    }

    /**
     * Has no version check: every status other than ALL_PREREQUISITE_MET counts as missing,
     * MISSING_LOCATION_SERVICE included.
     */
    fun isLocationPrerequisiteMissing(status: LocationUtil.LocationPermissionStatus): Boolean {
        return status != LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET
    }

    /**
     * This and the following getters are plain resource lookups with no format arguments.
     */
    fun getTitleText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_title)

    fun getInstructionsText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_instructions)

    fun getLocationTitle(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_location_title_android)

    fun getLocationConfirmationErrorPreciseText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_error_android_precise)

    fun getLocationConfirmationPreciseText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_precise)

    fun getLearnMoreButtonText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_learnmore_button)

    fun getExactAlarmTitle(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_title)

    fun getExactAlarmConfirmationText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_confirmation_android)

    fun getExactAlarmButtonText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_exact_alarm_button_android)

    fun getEnableButtonText(context: Context): String = context.getString(R.string.wp_appointment_arrival_enable_button)

    fun getDeclineButtonText(context: Context): String = context.getString(R.string.wp_appointment_arrival_decline_button)

    fun getBluetoothTitle(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title)

    fun getBluetoothConfirmationText(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_confirmation_android)

    fun getBluetoothAccessibilityTitle(context: Context): String = context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title_accessibility)

    /**
     * Builds two paragraphs, and only the first one's resource and arguments depend on the API
     * level.
     */
    fun getLocationLearnMoreText(context: Context): String {
        val wp = context.getString(R.string.app_name)
        val l1Android = context.getString(R.string.wp_permissions_location_Android_always)
        // API S and up uses the precise wording, API Q and R use the always wording, and both fill
        // in the "always" label and the app name; older versions use a variant that takes only the
        // app name.
        val p1 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_precise, l1Android, wp)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_always, l1Android, wp)
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1, wp)
        }

        val p2 = context.getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_p2, wp)

        // TextUtils.join places "\n\n" only between parts, so the result has no leading or
        // trailing blank line.
        return TextUtils.join("\n\n", arrayOf(p1, p2))
    }

    /**
     * From API Q the confirmation embeds the "always" label; older versions use a text with no
     * arguments.
     */
    fun getLocationConfirmationText(context: Context): String {
        val wpAlways = context.getString(R.string.wp_permissions_location_Android_always)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_always, wpAlways)
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android)
        }
    }

    fun getLocationErrorText(context: Context): String {
        val wpAlways = context.getString(R.string.wp_permissions_location_Android_always)
        // Unlike the confirmation text, this always uses the always-label variant, with no version
        // check.
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_error_android_always, wpAlways)
    }

    /**
     * On API S and up, one combined warning is used whatever the status. Below S, only
     * MISSING_BACKGROUND_LOCATION_PERMISSION gets the while-using wording, and every other status,
     * ALL_PREREQUISITE_MET included, gets the denied warning.
     */
    fun getLocationWarningText(context: Context, missingPermission: LocationUtil.LocationPermissionStatus): String {
        val wpWhileUsing = context.getString(R.string.wp_permissions_location_Android_while_using)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android_all)
        } else if (missingPermission == LocationUtil.LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android, wpWhileUsing)
        } else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_location_permission_denied_warning_android)
        }
    }

    fun getLocationButtonText(context: Context, missingPermission: LocationUtil.LocationPermissionStatus): String {
        val wpAlways = context.getString(R.string.wp_permissions_location_Android_always)
        // Location service and precise each have a fixed label, and background and
        // multiple-missing share the same two version-dependent labels. The else branch covers
        // ALL_PREREQUISITE_MET and any other status with the generic turn-on label.
        return when (missingPermission) {
            LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE -> context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_service_button_android)
            LocationUtil.LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION -> context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_precise_button_android)
            LocationUtil.LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
                } else {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always, wpAlways)
                }
            LocationUtil.LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_all_button_android)
                } else {
                    context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always, wpAlways)
                }
            else -> context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android)
        }
    }

    fun getLocationPreciseInstructions(context: Context): String {
        val wpAlways = context.getString(R.string.wp_permissions_location_Android_always)
        return context.getString(R.string.wp_appointment_arrival_permissions_activity_location_instructions_android_precise, wpAlways)
    }

    /**
     * Two paragraphs are joined with a blank line, and only the first receives the app name.
     */
    fun getExactAlarmLearnMoreText(context: Context): String {
        val wp = context.getString(R.string.app_name)
        val p1 = context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p1, wp)
        val p2 = context.getString(R.string.wp_appointment_arrival_permissions_activity_exact_alarm_learnmore_p2)
        return TextUtils.join("\n\n", arrayOf(p1, p2))
    }

    fun getAccessibilityEnableMessage(context: Context, missingFlags: Int): String {
        // The requirement text is appended straight after the enable label with no separator, so
        // any spacing must come from the resources. For example, missingFlags 3 yields the enable
        // label followed by the alarm-missing text, and 7 yields the enable label alone.
        val enableMessage = StringBuilder("")
        enableMessage.append(context.getString(R.string.wp_appointment_arrival_enable_button))

        // Values 0 to 6 pick which requirements are announced as missing; any other value adds nothing
        when (missingFlags) {
            0 -> enableMessage.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_alarm_missing))
            1 -> enableMessage.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_alarm_missing))
            2 -> enableMessage.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_bluetooth_missing))
            3 -> enableMessage.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_alarm_missing))
            4 -> enableMessage.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_missing))
            5 -> enableMessage.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_bluetooth_missing))
            6 -> enableMessage.append(context.getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_missing))
        }

        return enableMessage.toString()
    }

    /**
     * Three paragraphs are joined with blank lines, and the first and third receive the app name.
     */
    fun getBluetoothLearnMoreText(context: Context): String {
        val wp = context.getString(R.string.app_name)
        val p1 = context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p1, wp)
        val p2 = context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p2)
        val p3 = context.getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p3, wp)
        return TextUtils.join("\n\n", arrayOf(p1, p2, p3))
    }

    /**
     * Gets the text for the Bluetooth enable button.
     */
    fun getBluetoothEnableButtonText(context: Context): String {
        // A required Bluetooth permission selects the permissions wording. Otherwise the plain
        // wording applies when Bluetooth is granted or can still be requested, and the permissions
        // wording applies again when it can be neither.
        return if (LocationUtil.isBluetoothPermissionRequired(context)) {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
        }
        else if (PermissionUtil.hasPermission(context, PermissionGroup.BLUETOOTH) ||
            PermissionUtil.canRequestPermission(context, PermissionGroup.BLUETOOTH)) {
            return context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android)
        }
        else {
            context.getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android_permissions)
        }
    }
}
