/*
 * Answers two questions about the device and saves byte data as a file in the shared Downloads
 * collection. isPhone and getVideoVisitHardwareStatus read the configuration and package manager
 * directly. saveFile first checks storage permission, asking through PermissionUtil when it is
 * missing; writeDownload then calls onStart, picks a MIME type and runs the write on a new thread,
 * posting the outcome back to the main thread. write uses MediaStore on Android 10 and later, and
 * before that a plain file registered with DownloadManager.
 */
package epic.mychart.android.library.utilities;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Facts about the device (phone or tablet, camera and microphone) and saving files to its Downloads.
 */
public final class DeviceUtil {
    /** Whether the device can take part in a video visit. */
    public enum VideoVisitHardwareStatus {
        /**
         * Camera and microphone are checked separately, so these four values cover every
         * combination.
         */
        ALL_HARDWARE_PRESENT, NO_CAMERA, NO_MICROPHONE, NO_CAMERA_OR_MICROPHONE
    }

    /** Hears how saving a file went. */
    public interface SaveFileCallback {
        /**
         * onStart is called only once writing begins, so a permission refusal reports onFailure
         * with no onStart before it; the result of an actual write arrives on the main thread.
         */
        void onStart();

        void onSuccess();

        void onFailure();
    }

    private DeviceUtil() {
    }

    /** @return true on a phone, false on a tablet (smallest width of 600dp or more). */
    public static boolean isPhone(Context context) {
        // Example: 411dp counts as a phone, 600dp or 800dp as a tablet; smallest width does not
        // change when the device rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static VideoVisitHardwareStatus getVideoVisitHardwareStatus(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // FEATURE_CAMERA_ANY counts a front, back or external camera, so any one of them is
        // enough.
        boolean camera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        boolean microphone = packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        // Both missing is tested first so that case is not reported as only one missing part.
        if (!camera && !microphone) {
            return VideoVisitHardwareStatus.NO_CAMERA_OR_MICROPHONE;
        } else if (!camera) {
            return VideoVisitHardwareStatus.NO_CAMERA;
        } else if (!microphone) {
            return VideoVisitHardwareStatus.NO_MICROPHONE;
        }
        return VideoVisitHardwareStatus.ALL_HARDWARE_PRESENT;
    }

    /** Saves the data as fileName.extension in the device's Downloads, asking for storage access where needed. */
    public static void saveFile(FragmentActivity activity, String fileName, String extension, byte[] data, SaveFileCallback callback) {
        if (PermissionUtil.hasPermission(activity, PermissionGroup.STORAGE)) {
            // The application context is handed on so the background write keeps no reference to
            // the activity.
            writeDownload(activity.getApplicationContext(), fileName + "." + extension, extension, data, callback);
            return;
        }
        // Every way the request can end other than a grant reports onFailure, so the caller always
        // hears back once.
        PermissionUtil.requestPermission(activity, PermissionGroup.STORAGE, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                0, 0, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        writeDownload(activity.getApplicationContext(), fileName + "." + extension, extension, data, callback);
                    }

                    @Override
                    public void onPermissionDenied() {
                        callback.onFailure();
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        callback.onFailure();
                    }

                    @Override
                    public void onPermissionRequestCancelled() {
                        callback.onFailure();
                    }
                });
    }

    private static void writeDownload(Context context, String name, String extension, byte[] data, SaveFileCallback callback) {
        callback.onStart();
        // The extension is lower-cased first because MimeTypeMap's table uses lower-case
        // extensions, e.g. "PDF" finds application/pdf; an unknown extension falls back to
        // application/octet-stream.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(StringHelper.toLowerCaseUs(extension));
        final String type = mimeType != null ? mimeType : "application/octet-stream";
        Handler main = new Handler(Looper.getMainLooper());
        // The write runs on a plain new thread; only the posted callback runs on the main looper,
        // so it may update the UI.
        new Thread(() -> {
            boolean saved = write(context, name, type, data);
            main.post(saved ? callback::onSuccess : callback::onFailure);
        }).start();
    }

    @SuppressWarnings("deprecation")
    private static boolean write(Context context, String name, String mimeType, byte[] data) {
        try {
            // From Android 10 (Q) the Downloads collection is reached through MediaStore, which
            // needs no file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, name);
                values.put(MediaStore.Downloads.MIME_TYPE, mimeType);
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // insert returns null when the provider refuses the row; that counts as a failed
                // save.
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        return false;
                    }
                    out.write(data);
                }
                return true;
            }
            // Before Q the file goes straight into the public Downloads directory, and an existing
            // file with the same name is overwritten.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Registers the finished file with DownloadManager so it is listed there, using the
            // name as title and description and showing a completion notification.
            downloadManager.addCompletedDownload(name, name, true, mimeType, file.getAbsolutePath(), file.length(), true);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
