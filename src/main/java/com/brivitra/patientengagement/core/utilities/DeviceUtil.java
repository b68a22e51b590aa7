package com.brivitra.patientengagement.core.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static device and environment helpers, plus a process-wide override flag.
 */
public class DeviceUtil {
    /**
     * Kept only in memory with no synchronization, so it resets to false when the process
     * restarts.
     */
    private static boolean overrideFlag = false;

    public static boolean isOverrideEnabled() {
        return overrideFlag;
    }

    public static void setOverrideEnabled(boolean overrideEnabled) {
        overrideFlag = overrideEnabled;
    }

    public static boolean isAlwaysFinishActivitiesEnabled(Context context) {
        // Reads the developer setting for always finishing activities. It counts as off when the
        // setting is absent.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    /**
     * Get the human-readable model name of the device.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER.trim();
        String model = Build.MODEL;
        // The comparison is case-sensitive. It avoids repeating the manufacturer when the model
        // already begins with it.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Provide the device ID of the given user.
     *
     * @param user User whose device ID is requested.
     * @return Device ID of the user.
     */
    public static String getDeviceId(IPEUser user) {
        // user must be non-null.
        return user.getDeviceID();
    }

    /**
     * Provide the human readable device name.
     *
     * @return Human readable device name.
     */
    public static String getDeviceName() {
        return getDeviceModelName();
    }

    /**
     * Check to see if a chrome tabs capable browser is available
     * @param applicationContext The application context
     * @return true if there is a chrome-tabs-capable browser available, otherwise false.
     */
    public static boolean hasCustomTabsBrowser(Context applicationContext){
        PackageManager pm = applicationContext.getPackageManager();
        Intent browseIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));
        List<ResolveInfo> resolveInfoList =  pm.queryIntentActivities(browseIntent, 0);
        List<ResolveInfo> customTabsCandidates = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            Intent serviceIntent = new Intent();
            // A browser counts only if its package also resolves the custom tabs service action.
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(resolveInfo.activityInfo.packageName);
            if (pm.resolveService (serviceIntent, 0) != null) {
                customTabsCandidates.add(resolveInfo);
            }
        }
        // We have at least one "Chrome Tabs" capable browser if the list is not empty
        return customTabsCandidates.size() > 0;
    }

    /**
     * Copy a pdf from a given (external) uri to the downloads directory
     */
    public static void copyPdfFromUri(Context context, Uri uri) {
        // The URI path is used as a local file path, so the URI must point to a file on disk.
        File source = new File(uri.getPath());
        copyPdfToDownloads(context, source);
    }

    /**
     * Copies a given file containing a pdf to the downloads directory.
     * @param context context
     * @param srcFile the source file
     */
    public static void copyPdfToDownloads(Context context, File srcFile) {

        String filename = srcFile.getName();
        int dotIndex = filename.lastIndexOf(".");
        // Only the last extension is replaced: "a.b.tmp" becomes "a.b.pdf", and a name without a
        // dot just gets ".pdf" appended.
        String filePrefix = dotIndex >= 0 ? filename.substring(0, dotIndex) : filename;
        String copyFileName = filePrefix + ".pdf";

        File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), copyFileName);

        try {
            FileUtils.copy(srcFile, destFile);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Registers the copy so it shows in the downloads list. The two true flags make it
            // media-scannable and show a completion notification.
            downloadManager.addCompletedDownload(destFile.getName(), destFile.getName(), true, "application/pdf", destFile.getAbsolutePath(), destFile.length(), true);

            // show success
            ToastUtil.makeSuccessToast(context, R.string.wp_pdf_download_success, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();

            // Only IOException is caught. Any other failure propagates without a toast.
            ToastUtil.makeErrorToast(context, R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
        }

    }
}
