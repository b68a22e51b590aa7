/*
 * Handles a WebView's file-upload, geolocation and before-unload browser events for a fragment. A
 * file request runs through onShowFileChooser, which stores the page's callback and accepted
 * types, then getUploadIntent, and ends in onFileUploadActivityFinished or cancelUpload, which
 * settle that callback. For geolocation, the origin and callback are kept in an inner holder until
 * the permission launcher's result answers them. That launcher is registered only if this client
 * is constructed before the fragment reaches STARTED; otherwise location prompts are dropped
 * without an answer.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IWebUploadComponentAPI;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.Map;
import java.util.Set;

public class MyChartChromeClient<WebFragment extends Fragment & FileUtil.FileChooserTypeSelectionListener> extends
        WebChromeClient {
    private final WebFragment _webFragment;
    /**
     * Output location for camera capture, set by getUploadIntent and read back by onFileReceived.
     */
    private Uri _tempMediaUri;
    /**
     * Non-null only while a page upload request is pending; every completion path reports a value
     * and then clears it.
     */
    private ValueCallback<Uri[]> _uploadFilePathCallback;
    private String[] _requestedFileTypes;
    private final GeolocationPermissions _geolocationPermissions;

    public MyChartChromeClient(WebFragment webFragment) {
        _webFragment = webFragment;
        // The holder registers the permission launcher in its constructor, so when this runs
        // relative to the fragment lifecycle decides whether geolocation works.
        _geolocationPermissions = new GeolocationPermissions();
    }

    public void cancelUpload() {
        if (_uploadFilePathCallback != null) {
            // An empty array settles the pending WebView request as cancelled.
            _uploadFilePathCallback.onReceiveValue(new Uri[] {});
            _uploadFilePathCallback = null;
        }
        _requestedFileTypes = null;
    }

    /**
     * Returns null when the fragment has no context or a temporary capture file cannot be made,
     * and callers must handle that.
     */
    public Intent getUploadIntent(FileChooserType type) {
        Context applicationContext = _webFragment.getContext();
        if (applicationContext == null) {
            return null;
        }
        switch (type) {
            case ImageTaker:
                // Capture intents write to this URI instead of returning data, so it is kept for
                // onFileReceived.
                _tempMediaUri = FileUtil.createTempImageUri(applicationContext);
                if (_tempMediaUri != null) {
                    return FileUtil.getImageCaptureIntent(_tempMediaUri);
                }
                // No capture file could be made, so the pending request is cancelled before
                // falling through to return null.
                cancelUpload();
                break;
            case ImageChooser:
                return FileUtil.getImageChooserIntent(_requestedFileTypes);
            case VideoTaker:
                _tempMediaUri = FileUtil.createTempVideoUri(applicationContext);
                if (_tempMediaUri != null) {
                    return FileUtil.getVideoCaptureIntent(_tempMediaUri);
                }
                cancelUpload();
                break;
            case VideoChooser:
                return FileUtil.getVideoChooserIntent(_requestedFileTypes);
            case FileChooser:
                // Unlike the image and video choosers, this intent is built without the requested
                // accept types.
                return FileUtil.getFileChooserIntent();
        }
        return null;
    }

    void onFileReceived(FileChooserType type, @Nullable Intent data) {
        if (_uploadFilePathCallback == null) {
            Toast.makeText(_webFragment.getContext(), R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uploadUri = null;
        // For ImageTaker or VideoTaker the stored temporary URI is used whatever the intent holds;
        // for a chooser with no data, or data with a null URI, the page receives an empty array.
        if (type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker) {
            uploadUri = _tempMediaUri;
        } else if (data != null) {
            uploadUri = data.getData();
        }

        if (uploadUri != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[] {uploadUri});
        } else {
            _uploadFilePathCallback.onReceiveValue(new Uri[] {});
        }
        _uploadFilePathCallback = null;
        _requestedFileTypes = null;
    }

    public void onFileUploadActivityFinished(ActivityResult result, FileChooserType fileChooserType) {
        // A null chooser type or any result code other than RESULT_OK, for example a back press,
        // cancels the request.
        if (fileChooserType != null && result.getResultCode() == Activity.RESULT_OK) {
            onFileReceived(fileChooserType, result.getData());
        } else {
            cancelUpload();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
        // When the launcher is null the prompt is left without a call to the callback.
        if (_webFragment == null || _webFragment.getContext() == null
                || _geolocationPermissions.getPermissionLauncher() == null) {
            return;
        }
        // A prompt shown within the last 3 seconds counts as still pending
        boolean pendingRequest = false;
        // A value of 0 means no earlier prompt. For example, with a prompt at 10,000 ms and
        // another at 11,500 ms, the gap of 1,500 is under 3,000, so if fine location is not
        // granted the origin is denied at once and no new request is launched.
        if (_geolocationPermissions.getLastRequestTime() != 0
                && System.currentTimeMillis() - _geolocationPermissions.getLastRequestTime() < 3000) {
            pendingRequest = true;
        }
        boolean checkPermission = ContextCompat.checkSelfPermission(_webFragment.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (pendingRequest && !checkPermission) {
            callback.invoke(origin, false, false);
            return;
        }
        // These values overwrite any earlier prompt's values, so only the latest origin and
        // callback get answered when the launcher returns.
        _geolocationPermissions.setLastRequestTime(System.currentTimeMillis());
        _geolocationPermissions.setOrigin(origin);
        _geolocationPermissions.setCallback(callback);
        PermissionUtil.Companion.requestPermission(_webFragment.getContext(), PermissionGroup.LOCATION,
                _geolocationPermissions.getPermissionLauncher());
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning false tells WebView this client will not invoke the callback.
        if (_webFragment.getContext() == null) {
            return false;
        }
        _uploadFilePathCallback = filePathCallback;
        _requestedFileTypes = fileChooserParams.getAcceptTypes();

        // With no accept types the stored callback is dropped, so no request counts as pending.
        if(_requestedFileTypes == null){
            _uploadFilePathCallback = null;
            return false;
        }

        IWebUploadComponentAPI webUploadComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.WebUploadBridging, IWebUploadComponentAPI.class);
        // A true return means the embedder has taken over the callback.
        if (webUploadComponentAPI != null && webUploadComponentAPI.handleFileChooser(_webFragment.getActivity(),
                _uploadFilePathCallback, _requestedFileTypes)) {
            return true;
        }

        // If not already handled by an embedder, lets the user choose among the chooser types for the requested files.
        Set<FileChooserType> fileChooserTypeList = FileUtil.getFileChooserTypes(_requestedFileTypes);
        // The fragment is passed in here, and its type bound makes it a
        // FileChooserTypeSelectionListener.
        FileUtil.showFileChooserTypeSelection(_webFragment, fileChooserTypeList);
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
        // Settles the unload check as cancelled, and returning true means WebView shows no dialog
        // of its own.
        result.cancel();
        return true;
    }

    /**
     * An inner, non-static class, so it can read _webFragment while registering the launcher.
     */
    private class GeolocationPermissions {
        private String origin = null;
        private android.webkit.GeolocationPermissions.Callback callback = null;
        private long lastRequestTime = 0;
        private ActivityResultLauncher<String[]> permissionLauncher;

        GeolocationPermissions() {
            if (_webFragment != null &&_webFragment.getActivity() != null
                    && !_webFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                // The lifecycle check above is needed because the activity-result API accepts
                // registration only before the fragment has started.
                permissionLauncher = _webFragment.registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> {
                            // A result that arrives with no stored prompt is ignored.
                            if (origin == null || callback == null) {
                                return;
                            }

                            // Access is granted only if the result map is non-empty and every
                            // requested permission in it is granted, so an empty map denies. The
                            // false final argument means the decision is not retained.
                            if (result.size() > 0 && result.entrySet().stream().allMatch(GeolocationPermissions::isEntryGranted)) {
                                callback.invoke(origin, true, false);
                            } else {
                                callback.invoke(origin, false, false);
                            }
                        });
            }
        }

        private static boolean isEntryGranted(Map.Entry entry) {
            // Unboxes the Boolean value of a permission-result entry, which comes from a raw
            // Map.Entry.
            return (boolean) entry.getValue();
        }

        ActivityResultLauncher<String[]> getPermissionLauncher() {
            return permissionLauncher;
        }

        void setOrigin(String origin) {
            this.origin = origin;
        }

        void setCallback(android.webkit.GeolocationPermissions.Callback callback) {
            this.callback = callback;
        }

        long getLastRequestTime() {
            return lastRequestTime;
        }

        void setLastRequestTime(long lastRequestTime) {
            this.lastRequestTime = lastRequestTime;
        }
    }
}
