/*
 * Manages the app's cache and external directories, creates FileProvider URIs for camera captures,
 * and builds capture and GET_CONTENT intents for uploads. For a web page's file input,
 * getFileChooserTypes picks the ways to offer from the accept types, and a dialog shows them. A
 * camera choice made without the CAMERA permission requests it, using the type's value as the
 * request code. handlePermissionsResult then maps that code back and reports the choice, or a
 * cancel, to the same listener.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.UserContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Files the app keeps (caches, shared exports, camera captures) and the intents that pick files to upload. */
public final class FileUtil {
    /**
     * Camera captures go under cache/temp and shared exports under cache/shared, so each can be
     * cleared on its own.
     */
    private static final String TEMP_DIR = "temp";
    private static final String SHARED_DIR = "shared";

    /** Hears which way the user chose to pick a file. */
    public interface FileChooserTypeSelectionListener {
        void onUserChoseType(FileChooserType fileChooserType);

        /**
         * A default no-op, so listeners only have to handle a choice.
         */
        default void onUserCanceledTypeSelection() {
        }
    }

    /** The app's storage places. */
    public enum FileType {
        MYCHART_INTERNAL_CACHE,
        MYCHART_EXTERNAL_PERMANENT;

        public File getPath(Context context) {
            if (this == MYCHART_EXTERNAL_PERMANENT) {
                File external = context.getExternalFilesDir(null);
                // getExternalFilesDir returns null when external storage is unavailable, so
                // internal files are used instead.
                return external != null ? external : context.getFilesDir();
            }
            // Any type other than MYCHART_EXTERNAL_PERMANENT maps to cache/shared.
            return new File(context.getCacheDir(), SHARED_DIR);
        }
    }

    private FileUtil() {
    }

    public static File getFile(Context context, FileType fileType, String fileName) {
        File directory = fileType.getPath(context);
        // The result of mkdirs is ignored; it is false when the directory already exists, so a
        // failure to create it shows up only when the file is used.
        directory.mkdirs();
        return new File(directory, fileName);
    }

    public static String getFileProviderAuthority(Context context) {
        // This must match the authority declared for the FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        return context.getPackageName() + ".fileprovider";
    }

    public static void clearTempFiles(Context context) {
        deleteContents(new File(context.getCacheDir(), TEMP_DIR));
    }

    public static void clearSharedFiles(Context context) {
        deleteContents(FileType.MYCHART_INTERNAL_CACHE.getPath(context));
    }

    private static void deleteContents(File directory) {
        // listFiles returns null for a missing directory, so clearing before anything was written
        // does nothing.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are emptied first because File.delete fails on a non-empty
                    // directory.
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    public static Uri createTempImageUri(Context context) {
        return createCaptureUri(context, ".jpg");
    }

    public static Uri createTempVideoUri(Context context) {
        return createCaptureUri(context, ".mp4");
    }

    public static Uri createImageFileUri(Context context) {
        return createTempImageUri(context);
    }

    public static Uri createVideoFileUri(Context context) {
        return createTempVideoUri(context);
    }

    private static Uri createCaptureUri(Context context, String suffix) {
        try {
            File directory = new File(context.getCacheDir(), TEMP_DIR);
            directory.mkdirs();
            // createTempFile adds a generated part to the name, so repeated captures never
            // overwrite each other.
            File file = File.createTempFile("capture", suffix, directory);
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static Intent getImageCaptureIntent(Uri outputUri) {
        return getCaptureIntent(MediaStore.ACTION_IMAGE_CAPTURE, outputUri);
    }

    public static Intent getVideoCaptureIntent(Uri outputUri) {
        return getCaptureIntent(MediaStore.ACTION_VIDEO_CAPTURE, outputUri);
    }

    private static Intent getCaptureIntent(String action, Uri outputUri) {
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The grant flags let the camera app write the capture into the app's FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent getImageChooserIntent(String[] acceptTypes) {
        return getContentIntent("image/*", acceptTypes, "image/");
    }

    public static Intent getVideoChooserIntent(String[] acceptTypes) {
        return getContentIntent("video/*", acceptTypes, "video/");
    }

    public static Intent getFileChooserIntent() {
        // A null prefix is never used here because acceptTypes is null, so the filtering loop is
        // skipped.
        return getContentIntent("*/*", null, null);
    }

    private static Intent getContentIntent(String type, String[] acceptTypes, String prefix) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        List<String> mimeTypes = new ArrayList<>();
        if (acceptTypes != null) {
            for (String accept : acceptTypes) {
                // Only accept types of the chooser's own kind are passed on. For example,
                // {"image/png", "video/mp4"} for the image chooser gives EXTRA_MIME_TYPES
                // {"image/png"}, and entries such as ".pdf" are dropped.
                if (accept != null && accept.startsWith(prefix)) {
                    mimeTypes.add(accept);
                }
            }
        }
        // With nothing matching, only the broad type set above applies.
        if (!mimeTypes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        return intent;
    }

    /** The ways to pick a file that fit the web page's accept types (none given: all ways). */
    public static Set<FileChooserType> getFileChooserTypes(String[] acceptTypes) {
        boolean images = false;
        boolean videos = false;
        // Stays true only while no non-blank accept type is seen, so a null, empty or all-blank
        // array offers every way.
        boolean any = true;
        if (acceptTypes != null) {
            for (String accept : acceptTypes) {
                if (accept == null || accept.trim().isEmpty()) {
                    continue;
                }
                any = false;
                String type = accept.trim().toLowerCase();
                images |= type.startsWith("image/") || type.equals("*/*");
                videos |= type.startsWith("video/") || type.equals("*/*");
            }
        }
        if (any) {
            return EnumSet.allOf(FileChooserType.class);
        }
        // The generic file chooser is offered whenever any accept type is given.
        Set<FileChooserType> types = EnumSet.of(FileChooserType.FileChooser);
        if (images) {
            types.add(FileChooserType.ImageTaker);
            types.add(FileChooserType.ImageChooser);
        }
        if (videos) {
            types.add(FileChooserType.VideoTaker);
            types.add(FileChooserType.VideoChooser);
        }
        return types;
    }

    public static Set<FileChooserType> getAllowedFileChooserTypes(String[] acceptTypes) {
        return getFileChooserTypes(acceptTypes);
    }

    public static <T extends Fragment & FileChooserTypeSelectionListener> void showFileChooserTypeSelection(T fragment, Set<FileChooserType> types) {
        Context context = fragment.getContext();
        if (context != null) {
            // The fragment is also the listener. Its request code is the chosen type's value, so
            // handlePermissionsResult can map the answer back.
            showDialog(context, types, fragment, type -> PermissionUtil.Companion.requestPermissionForFragment(fragment, new String[]{Manifest.permission.CAMERA}, type.getValue()));
        }
    }

    public static <T extends FragmentActivity & FileChooserTypeSelectionListener> void showFileChooserTypeDialog(T activity, Set<FileChooserType> types) {
        showDialog(activity, types, activity, type -> PermissionUtil.Companion.requestPermissionForActivity(activity, new String[]{Manifest.permission.CAMERA}, type.getValue()));
    }

    private interface CameraPermissionRequester {
        void request(FileChooserType type);
    }

    private static void showDialog(Context context, Set<FileChooserType> types, FileChooserTypeSelectionListener listener, CameraPermissionRequester requester) {
        // Labels are built from this same array, so the clicked index maps back to the matching
        // type whatever order the set iterates in.
        final FileChooserType[] choices = types.toArray(new FileChooserType[0]);
        String[] labels = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            labels[i] = context.getString(choices[i].getLabelResId());
        }
        new AlertDialog.Builder(context)
                .setItems(labels, (dialog, which) -> {
                    FileChooserType type = choices[which];
                    // Only the two taker types need the camera.
                    boolean needsCamera = type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker;
                    // Without the permission, the choice waits for the permission request; the
                    // listener hears it later through handlePermissionsResult.
                    if (needsCamera && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requester.request(type);
                    } else {
                        listener.onUserChoseType(type);
                    }
                })
                .setOnCancelListener(dialog -> listener.onUserCanceledTypeSelection())
                .show();
    }

    /** Continues a camera pick once the camera permission is answered. */
    public static void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults, FileChooserTypeSelectionListener listener, UserContext userContext) {
        // Request codes that are not a FileChooserType belong to other permission requests and are
        // ignored.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) {
            return;
        }
        // Only the first result is checked, matching the single CAMERA permission requested; an
        // empty result counts as a cancel.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onUserChoseType(type);
        } else {
            listener.onUserCanceledTypeSelection();
        }
    }
}
