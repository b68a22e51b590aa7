/*
 * Wraps an image already in memory so the image loader can take it like any other source, with no
 * URL to fetch. A resource ID is turned into a BitmapDrawable once, at construction, by drawing
 * non-bitmap drawables onto a new bitmap.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** An image the app already holds (a drawable resource or a bitmap); loads at once, without the network. */
public class LocalImageDataSource implements IImageDataSource {
    private final BitmapDrawable drawable;

    public LocalImageDataSource(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public LocalImageDataSource(Context context, int drawableResId) {
        this(toBitmapDrawable(context, ContextCompat.getDrawable(context, drawableResId)));
    }

    /**
     * Bitmap drawables and null pass through unchanged; any other drawable, such as a vector, is
     * drawn once at its intrinsic size.
     */
    private static BitmapDrawable toBitmapDrawable(Context context, Drawable drawable) {
        if (drawable == null || drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        // Drawables without an intrinsic size report -1, and createBitmap throws for sizes below
        // 1; clamping gives, for example, a 1x1 bitmap for a plain colour drawable.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    @Override
    public String getImageURL() {
        return null;
    }
}
