/*
 * Checks runtime permissions and asks for them through a headless fragment. `request` first checks
 * every permission and reports a grant at once if all are held. It reports a cancellation if the
 * activity's state is already saved. Otherwise it adds a `RequestFragment` carrying the
 * permissions, the denial behavior, the dialog texts and the callback. The fragment asks in
 * `onCreate`, removes itself when the result comes in, and reports one outcome. Web page resources
 * map to the camera and microphone permissions, both for asking and for answering a
 * `PermissionRequest`.
 */
package epic.mychart.android.library.utilities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.PermissionRequest;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the app's runtime permissions, and answers a web page's permission requests.
 */
public final class PermissionUtil {
    /**
     * Tag under which the headless request fragment is added.
     */
    private static final String FRAGMENT_TAG = "PermissionUtil#request";

    /** What to do when the user had denied the permission for good ("never ask again"). */
    public enum DeniedPermissionBehaviorEnum {
        /** Explain (when a message is given) and offer the app's settings to allow it there. */
        SHOW_IF_NEVER_ASK_AGAIN
    }

    /** Hears how a permission request ended. */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionDeniedPermanently();

        void onPermissionRequestCancelled();
    }

    private PermissionUtil() {
    }

    public static boolean hasPermission(Context context, PermissionGroup group) {
        // Every permission of the group must be granted; a group with no permissions gives true.
        for (String permission : group.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPermissionGranted(Context context, PermissionGroup group) {
        return hasPermission(context, group);
    }

    /** @return true if the app declares the group's permissions, so that they can be asked for. */
    public static boolean canRequestPermission(Context context, PermissionGroup group) {
        // Delegates to the core library's class of the same name.
        return com.brivitra.patientengagement.core.permissions.PermissionUtil.Companion.isPermissionGroupRequested(context, group);
    }

    /**
     * Asks for the group's permissions. When they were denied for good and the behavior is
     * SHOW_IF_NEVER_ASK_AGAIN, the message (if not 0) is shown with a way to the app's settings.
     */
    public static void requestPermission(FragmentActivity activity, PermissionGroup group, DeniedPermissionBehaviorEnum behavior,
                                         int titleResId, int messageResId, PermissionCallback callback) {
        request(activity, group.getPermissions(), behavior, titleResId, messageResId, callback);
    }

    /** Asks for the Android permissions behind the resources (camera, microphone) a web page wants. */
    public static void requestWebViewPermissions(FragmentActivity activity, String[] resources, PermissionCallback callback) {
        List<String> permissions = new ArrayList<>();
        // Resources with no mapped permission are dropped; if none map, the empty array passes the
        // all-granted check in `request` and `onPermissionGranted` is called.
        for (String resource : resources) {
            String permission = toAndroidPermission(resource);
            if (permission != null) {
                permissions.add(permission);
            }
        }
        // Null behavior and a 0 message mean a permanent denial never shows the settings dialog.
        request(activity, permissions.toArray(new String[0]), null, 0, 0, callback);
    }

    /** Grants the web page the resources whose Android permission the app has; denies it if none. */
    public static void respondToPermissionRequest(Context context, PermissionRequest request) {
        List<String> granted = new ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = toAndroidPermission(resource);
            // Only resources whose permission is already granted are passed on; nothing is asked
            // for here.
            if (permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(resource);
            }
        }
        if (granted.isEmpty()) {
            request.deny();
        } else {
            request.grant(granted.toArray(new String[0]));
        }
    }

    private static String toAndroidPermission(String resource) {
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
            return Manifest.permission.CAMERA;
        } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
            return Manifest.permission.RECORD_AUDIO;
        }
        return null;
    }

    private static void request(FragmentActivity activity, String[] permissions, DeniedPermissionBehaviorEnum behavior,
                                int titleResId, int messageResId, PermissionCallback callback) {
        boolean allGranted = true;
        for (String permission : permissions) {
            // `&=` checks every permission without stopping early; an empty array leaves
            // `allGranted` true.
            allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.onPermissionGranted();
            return;
        }
        // After the state is saved, `commit()` would throw `IllegalStateException`, so the request
        // is reported as cancelled instead.
        if (activity.getSupportFragmentManager().isStateSaved()) {
            callback.onPermissionRequestCancelled();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.behavior = behavior;
        fragment.titleResId = titleResId;
        fragment.messageResId = messageResId;
        fragment.callback = callback;
        // `commit()` runs later on the main thread, so the permission prompt appears only when the
        // fragment's `onCreate` runs.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
    }

    /** Headless fragment that asks for the permissions and reports the answer. */
    public static class RequestFragment extends Fragment {
        /**
         * These fields are set directly rather than through arguments, so a fragment recreated
         * from saved state has a null callback and removes itself in `onCreate`.
         */
        private String[] permissions;
        private DeniedPermissionBehaviorEnum behavior;
        private int titleResId;
        private int messageResId;
        private PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated without its caller: nothing to report to.
                getParentFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            // Request code 1 is not checked when the result arrives.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested, @NonNull int[] grantResults) {
            // The callback is cleared before reporting, so a repeated result call reports nothing.
            PermissionCallback result = callback;
            callback = null;
            // `commitAllowingStateLoss` is used because the result can arrive after the activity
            // has saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (result == null) {
                return;
            }
            // Empty results mean the request was interrupted rather than answered.
            if (grantResults.length == 0) {
                result.onPermissionRequestCancelled();
                return;
            }
            boolean permanently = false;
            // The first denied permission that can still show a rationale ends the loop with a
            // plain denial. A denied permission without a rationale marks the denial as permanent
            // and the loop goes on. Example: camera denied with its rationale showable gives
            // `onPermissionDenied`; microphone denied without a rationale gives a permanent
            // denial.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(requested[i])) {
                        permanently = true;
                    } else {
                        result.onPermissionDenied();
                        return;
                    }
                }
            }
            if (!permanently) {
                result.onPermissionGranted();
                return;
            }
            // The dialog needs the behavior, a non-zero message and an attached fragment.
            // `onPermissionDeniedPermanently` is called either way, right after the dialog shows,
            // without waiting for the user.
            if (behavior == DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN && messageResId != 0 && getActivity() != null) {
                showSettingsDialog(requireActivity(), titleResId, messageResId);
            }
            result.onPermissionDeniedPermanently();
        }

        private static void showSettingsDialog(FragmentActivity activity, int titleResId, int messageResId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(messageResId)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, null);
            if (titleResId != 0) {
                builder.setTitle(titleResId);
            }
            builder.show();
        }
    }
}
