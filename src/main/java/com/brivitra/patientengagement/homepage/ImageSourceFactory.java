package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Turns the image keys the feed web services send into image sources: a URL, or the name of an app drawable.
 */
public final class ImageSourceFactory {
    private ImageSourceFactory() {
    }

    /** @return the image source for the key, or null if there is no such image. */
    public static IImageDataSource getImageDataSource(Context context, String imageKey) {
        if (StringUtils.isNullOrWhiteSpace(imageKey)) {
            return null;
        }
        if (imageKey.startsWith("http://") || imageKey.startsWith("https://")) {
            return () -> imageKey;
        }
        int resId = context.getResources().getIdentifier(imageKey, "drawable", context.getPackageName());
        return resId == 0 ? null : new LocalImageDataSource(context, resId);
    }
}
