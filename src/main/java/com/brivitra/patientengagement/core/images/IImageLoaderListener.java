/*
 * Receives either the loaded drawable or the failure, each with its data source, so one listener
 * can serve several loads.
 */
package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

/** Hears the outcome of {@link ImageLoader#loadImage}. */
public interface IImageLoaderListener {
    void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource);

    void onImageLoadFailed(IImageDataSource dataSource);
}
