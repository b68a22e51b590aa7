/*
 * Each constant pairs a request code with a string-resource label. FileUtil shows the labels in
 * its picker dialog and uses the code as the camera-permission request code; fromValue maps a
 * returned code back to its constant.
 */
package com.brivitra.patientengagement.core.utilities.file;

import com.brivitra.patientengagement.core.R;

/** The ways a user can pick a file to upload; the value doubles as the activity/permission request code. */
public enum FileChooserType {
    ImageTaker(7001, R.string.wp_core_filechooser_take_photo),
    ImageChooser(7002, R.string.wp_core_filechooser_choose_photo),
    VideoTaker(7003, R.string.wp_core_filechooser_take_video),
    VideoChooser(7004, R.string.wp_core_filechooser_choose_video),
    FileChooser(7005, R.string.wp_core_filechooser_choose_file);

    private final int value;
    private final int labelResId;

    FileChooserType(int value, int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    public int getValue() {
        return value;
    }

    int getLabelResId() {
        return labelResId;
    }

    /**
     * Linear scan over the constants; any code outside 7001-7005 gives null, which FileUtil treats
     * as a request that is not its own.
     */
    public static FileChooserType fromValue(int value) {
        for (FileChooserType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
