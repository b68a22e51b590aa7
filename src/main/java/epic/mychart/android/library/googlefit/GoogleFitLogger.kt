package epic.mychart.android.library.googlefit

import android.content.Context
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.PreferencesStore
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar

/**
 * Apart from notifyReauthentication, every notify method does nothing unless the Google Fit log
 * preference is on. When it is on, the message goes to a notification and is appended to the log
 * file.
 */
object GoogleFitLogger {
    /**
     * Notifies the user that Google Fit needs reauthentication.
     *
     * NOTE: This also unlinks Google Fit.
     * @param context The context for the message.
     * @param e The exception that triggered the call.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifyReauthentication(context: Context, e: Exception, orgID: String) {
        // Unlinking happens before the preference check, so reauthentication always unlinks, even
        // with logging off.
        GoogleFitJobScheduler(context).unlink()
        // With logging on, the user sees the debug text with the exception and it is logged. With
        // logging off, a plain message goes through the Track My Health notification and nothing
        // is written to the file.
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage = context.getString(
                R.string.wp_google_fit_reauthentication_debug_message,
                e.toString()
            )
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        } else {
            val notificationMessage = context.getString(R.string.wp_google_fit_reauthentication_message)
            NotificationUtil.showTrackMyHealthNotification(context, notificationMessage, orgID)
        }
    }

    /**
     * Notifies the user that we could not connect to Google Fit, when Google Fit logging is enabled.
     * @param context The context for the message.
     * @param e The exception that triggered the call.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifyConnectionFailed(context: Context, e: Exception, orgID: String) {
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage = context.getString(
                R.string.wp_google_fit_connection_failed_debug_message,
                e.toString()
            )
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        }
    }

    /**
     * Notifies the user that the Epic file is disconnected, when Google Fit logging is enabled.
     * @param context The context for the message.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifyEpicFileDisconnected(context: Context, orgID: String) {
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage =
                context.getString(R.string.wp_google_fit_epic_file_disconnected_debug_message)
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        }
    }

    /**
     * Notifies the user that the Epic file failed, when Google Fit logging is enabled.
     * @param context The context for the message.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifyEpicFileFailed(context: Context, orgID: String) {
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage =
                context.getString(R.string.wp_google_fit_epic_file_failed_debug_message)
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        }
    }

    /**
     * Notifies the user of an initial failure, when Google Fit logging is enabled.
     * @param context The context for the message.
     * @param e The exception that triggered the call.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifyInitialFailure(context: Context, e: Exception, orgID: String) {
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage = context.getString(
                R.string.wp_google_fit_initial_fail_debug_message,
                e.toString()
            )
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        }
    }

    /**
     * Notifies the user of a sync error, when Google Fit logging is enabled.
     * @param context The context for the message.
     * @param row The data type that was being synced at time of error
     * @param e The exception that triggered the call.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifySyncError(
        context: Context,
        row: FlowsheetDataType,
        e: Exception,
        orgID: String
    ) {
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage = context.getString(
                R.string.wp_google_fit_sync_error_debug_message,
                row.name,
                e.toString()
            )
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        }
    }

    /**
     * Notifies the user of a successful sync without data, when Google Fit logging is enabled.
     * @param context The context for the message.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifySyncSuccessNoData(context: Context, orgID: String) {
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage =
                context.getString(R.string.wp_google_fit_sync_success_no_data_debug_message)
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        }
    }

    /**
     * Notifies the user of a successful sync with data, when Google Fit logging is enabled.
     * @param context The context for the message.
     * @param orgID The organization of the notification.
     */
    @JvmStatic
    fun notifySyncSuccessWithData(context: Context, orgID: String) {
        if (PreferencesStore.getDefaultBoolean(MyChartManager.sPrefKeyGFitLogs)) {
            val notificationMessage =
                context.getString(R.string.wp_google_fit_sync_success_with_data_debug_message)
            NotificationUtil.showFitNotification(context, notificationMessage, orgID)
            writeDebugLog(context, notificationMessage)
        }
    }

    @JvmStatic
    fun writeDebugLog(context: Context, message: String) {
        // Each call appends to GoogleFitLogs.txt under the permanent external path. Nothing here
        // truncates the file.
        val path: File = FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context)
        val logFile = File(path, "GoogleFitLogs.txt")
        // The directories must exist before the stream opens, or FileOutputStream throws
        // FileNotFoundException on the first write.
        path.mkdirs()
        // The timestamp uses the device's current time zone.
        val calendar = Calendar.getInstance()
        val logTimeStamp = DateUtil.formatDate(
            calendar.time,
            DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS,
            calendar.timeZone
        )
        // true opens the file in append mode. UTF-8 keeps non-ASCII messages readable regardless
        // of the platform default charset.
        val outputStreamWriter = OutputStreamWriter(
            FileOutputStream(logFile, true),
            Charsets.UTF_8
        )
        // use closes the buffered writer, which flushes and closes the file stream even if a write
        // throws.
        outputStreamWriter.buffered().use { writer ->
            writer.write("$logTimeStamp : $message")
            // Each entry is one "timestamp : message" line, and a message containing newlines
            // spans several lines.
            writer.newLine()
        }
    }
}
