package com.brivitra.patientengagement.core.component;

import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

/**
 * Handles file chooser requests coming from web views.
 */
public interface IWebUploadComponentAPI extends IComponentAPI {

    /**
     *
     * @param abstractActiviy the current activity
     * @param mPickerCallback the callback on the calling interface that will receive the result
     * @param fileChooserParams the parameters for the file request
     */
    boolean handleFileChooser(FragmentActivity abstractActiviy, ValueCallback<Uri[]> mPickerCallback, String[] fileChooserParams);

}
