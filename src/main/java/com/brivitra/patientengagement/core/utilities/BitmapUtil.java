package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.opengl.GLES10;
import android.os.Build;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Utility class for working with bitmap data
 */

public class BitmapUtil {
    /**
     * Adds the Epic logo to the trailing edge of the given Bitmap that is always visually placed above the Epic logo.
     * @param bitmap logo Bitmap
     * @param theme       theme
     * @param context     context
     * @return new combined Bitmap
     */
    public static Bitmap appendEpicLogo(Bitmap bitmap, IPETheme theme, Context context) {

        // The drawable follows the contrast color of the bar tint. When that color equals
        // wp_White, nav_epiclogowhite is used; otherwise nav_epiclogoblack.
        boolean useBlackLogo = ColorUtil.getContrastColor(context, theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR)) == context.getResources().getColor(R.color.wp_White);
        int logoRes = useBlackLogo ? R.drawable.nav_epiclogowhite : R.drawable.nav_epiclogoblack;

        Bitmap epicLogoBitmap = BitmapFactory.decodeResource(context.getResources(), logoRes);
        // The input is scaled to the logo's pixel height so both sit in one row. The combined
        // height is therefore the logo height.
        bitmap = scaleToHeight(bitmap, epicLogoBitmap.getHeight());
        bitmap.setDensity(Bitmap.DENSITY_NONE); // combine bitmaps at 1:1 pixel ratio no matter the dpi of each bitmap

        int combinedWidth = bitmap.getWidth() + epicLogoBitmap.getWidth();
        int combinedHeight = epicLogoBitmap.getHeight();

        Bitmap bmOverlay = Bitmap.createBitmap(combinedWidth, combinedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        // epic logo always absolutely positioned above the logo
        boolean reverseOrder = !context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        if (reverseOrder) {
            Bitmap bitmapTemp = epicLogoBitmap;
            epicLogoBitmap = bitmap;
            bitmap = bitmapTemp;
        }
        canvas.drawBitmap(epicLogoBitmap, 0, 0, null);
        // The second image starts where the first ends, so for example 120px + 80px gives a
        // 200px-wide result with no gap.
        canvas.drawBitmap(bitmap, epicLogoBitmap.getWidth(), 0, null);
        return bmOverlay;
    }

    /**
     * Decodes with integer downsampling toward maxWidth x maxHeight and returns null if decoding
     * fails. Both limits must be non-zero because they are divisors. Example: a 3000x2000 image
     * with a limit of 1024 gives max(2, 1) = 2, so it decodes at about 1500x1000.
     */
    private static Bitmap decodeSizedBitmap(byte[] bitmapBytes, final int maxWidth, final int maxHeight) {
        if (Build.VERSION.SDK_INT >= 28) {
            ImageDecoder.Source source = ImageDecoder.createSource(ByteBuffer.wrap(bitmapBytes));
            ImageDecoder.OnHeaderDecodedListener headerListener = new ImageDecoder.OnHeaderDecodedListener() {
                @Override
                public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
                    int scaleFactor = Math.max(info.getSize().getWidth() / maxWidth, info.getSize().getHeight() / maxHeight);
                    scaleFactor = scaleFactor < 1 ? 1 : scaleFactor; // Can't scale bitmap to less than 100%
                    decoder.setTargetSampleSize(scaleFactor);
                }
            };
            Bitmap backupBitmap = null;

            try {
                backupBitmap = ImageDecoder.decodeBitmap(source, headerListener);
            } catch (IOException ioexception) {
            }

            return backupBitmap;
        } else { //Legacy method for API 27 and below
            Bitmap backupBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
            // scale the bitmap to be no bigger than the device support
            final int deviceSupportedSubsampling = Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight);
            // Images smaller than the limit give a factor of 0 here. BitmapFactory treats any
            // inSampleSize of 1 or less as 1, and rounds larger values down to a power of two.
            options.inSampleSize = deviceSupportedSubsampling;

            options.inJustDecodeBounds = false;

            backupBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);

            return backupBitmap;
        }
    }

    public static Bitmap decodeBitmap(byte[] bitmapBytes, final int maxResolution) {
        return decodeSizedBitmap(bitmapBytes, maxResolution, maxResolution);
    }
    /**
     * Two-pass decode: the first call reads the bounds, picks a sample size, resets the stream and
     * decodes the pixels. Returns null when the header cannot be read. If the stream cannot be
     * reset, the result holds only the sample size. Passing that result back with a fresh stream
     * skips the bounds pass.
     */
    public static DecodedBitmap decodeSampledStream(InputStream imageStream, int reqWidth, int reqHeight, DecodedBitmap bitmap) throws IOException {
        boolean isFirstTimeSample = bitmap == null || !bitmap.hasSampleSize();
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (isFirstTimeSample) {
            if(imageStream.markSupported()) {
                // The mark limit is only what available() reports at this moment. If the bounds
                // pass reads past it, the reset below fails.
                imageStream.mark(imageStream.available());
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, options);
            if (options.outHeight == -1 || options.outWidth == -1) {
                return null;
            }
            int sampleSize = 1;
            //compute sampling
            if (reqWidth > 0 || reqHeight > 0) {
                // Takes the smaller of the width and height factors so neither side drops below
                // its request. A missing request is ignored through MAX_VALUE. Example: 4000x3000
                // with 500x500 gives min(8, 4) = 4, so it decodes at 1000x750.
                sampleSize = reqWidth > 0 ? computeSubsampleFactor(options.outWidth, reqWidth) : Integer.MAX_VALUE;
                sampleSize = reqHeight > 0 ? Math.min(computeSubsampleFactor(options.outHeight, reqHeight), sampleSize) : sampleSize;
            }

            int maxTextureSize = queryMaxTextureSize();
            // The factor is raised when needed so each side fits the GL texture limit. For
            // example, a 5000px side with a 4096 limit forces at least 2.
            sampleSize = Math.max(computeMaxSubsampleFactor(options.outWidth, maxTextureSize), sampleSize);
            sampleSize = Math.max(computeMaxSubsampleFactor(options.outHeight, maxTextureSize), sampleSize);
            bitmap = new DecodedBitmap(sampleSize, null);
            try {
                imageStream.reset();
            } catch (IOException e) {
                return bitmap;
            }
            options.inJustDecodeBounds = false;
        }
        options.inSampleSize = bitmap.getSampleSize();

        return new DecodedBitmap(bitmap.getSampleSize(), BitmapFactory.decodeStream(imageStream, null, options));
    }

    /**
     * Queries the device's GLES texture size.
     * @return The maximum supported width and height an image may have for OpenGL operations.
     */
    @SuppressWarnings("deprecation")
    private static int queryMaxTextureSize() {
        // Creates a throwaway 64x64 pbuffer context only to read GL_MAX_TEXTURE_SIZE, then
        // releases it. Returns 1024 when no config is found or the reported size is 0, and never
        // returns more than 4096.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] configAttributes =
                {
                        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                        EGL10.EGL_LEVEL, 0,
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_NONE
                };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttributes, configs, 1, numConfig);
        if (numConfig[0] == 0) {
            return 1024;
        }

        EGLConfig config = configs[0];
        int[] surfAttributes =
                {
                        EGL10.EGL_WIDTH, 64,
                        EGL10.EGL_HEIGHT, 64,
                        EGL10.EGL_NONE
                };

        EGLSurface surf = egl.eglCreatePbufferSurface(display, config, surfAttributes);
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int[] ctxAttributes = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        EGLContext ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttributes);
        egl.eglMakeCurrent(display, surf, surf, ctx);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surf);
        egl.eglDestroyContext(display, ctx);
        egl.eglTerminate(display);

        if (maxSize[0] == 0) {
            return 1024;
        } else if (maxSize[0] > 4096) {
            return 4096;
        } else {
            return maxSize[0];
        }
    }
    /**
     * Returns the largest power of two that keeps size / factor at or above desiredSize. It
     * returns 1 when size is already at or below desiredSize. Example: 4000 with 500 gives 8
     * (500px).
     */
    private static int computeSubsampleFactor(int size, int desiredSize) {
        int factor = 1;
        if (desiredSize > 0 && size > desiredSize) {
            while (size / 2 / factor >= desiredSize) {
                factor *= 2;
            }
        }
        return factor;
    }
    /**
     * Returns the smallest power of two that brings size / factor to or below desiredSize.
     * Example: 5000 with 4096 gives 2 (2500px).
     */
    private static int computeMaxSubsampleFactor(int size, int desiredSize) {
        int factor = 1;
        if (desiredSize > 0 && size > desiredSize) {
            while (size / factor > desiredSize) {
                factor *= 2;
            }
        }
        return factor;
    }
    /**
     * Scales a bitmap by the smaller of its width and height ratios to the given bounds while preserving its aspect ratio
     * @param imageBitmap Bitmap to be scaled
     * @param maxWidth the maximum width that the bitmap should fit into
     * @param maxHeight the maximum height this bitmap should fill
     * @return A new bitmap containing the old bitmap scaled to the given bounds
     */
    public static Bitmap scaleToFit(Bitmap imageBitmap, int maxWidth, int maxHeight) {
        // A zero bound returns the input unchanged instead of dividing by zero.
        if (imageBitmap == null || maxWidth == 0 || maxHeight == 0) {
            return imageBitmap;
        }
        float ratio = Math.min(
                (float) imageBitmap.getWidth() / (float) maxWidth,
                (float) imageBitmap.getHeight() / (float) maxHeight);
        int newWidth =  (int)(imageBitmap.getWidth() / ratio);
        int newHeight = (int)(imageBitmap.getHeight() / ratio);

        return scaleBitmap(imageBitmap, newWidth, newHeight);
    }
    /**
     * Scales a bitmap to the given height while preserving its aspect ratio
     * @param imageBitmap Bitmap to be scaled
     * @param maxHeight the maximum height this bitmap should fill
     * @return A new bitmap containing the old bitmap scaled to the given height
     */
    public static Bitmap scaleToHeight(Bitmap imageBitmap, int maxHeight) {
        // A width bound of 1 makes the width ratio equal to the full width, so the height ratio
        // normally wins. Example: 300x150 scaled to height 50 has ratios 300 and 3, giving 100x50.
        return scaleToFit(imageBitmap, 1, maxHeight);
    }
    /**
     * Scales a bitmap to fill the given width and height, ignoring its aspect ratio.
     * @param imageBitmap bitmap to be scaled
     * @param newWidth the new width
     * @param newHeight the new height
     * @return A bitmap scaled to the new width and height
     */
    @SuppressWarnings("SameParameterValue")
    public static Bitmap scaleBitmap(Bitmap imageBitmap, int newWidth, int newHeight) {
        if (imageBitmap == null) {
            return imageBitmap;
        }
        // Filtering is on, so downscaled images are smoothed rather than nearest-sampled.
        return Bitmap.createScaledBitmap(imageBitmap, newWidth, newHeight, true);
    }
    private BitmapUtil() {}
    /**
     * Carries the sample size used, so a later decode can reuse it, and a bitmap that may be null.
     * A sample size below 1 means none has been computed.
     */
    public static class DecodedBitmap {
        private final int sampleSize;
        private final Bitmap bitmap;
        public DecodedBitmap(int sampleSize, Bitmap bitmap) {
            this.sampleSize = sampleSize;
            this.bitmap = bitmap;
        }
        public Bitmap getBitmap() {
            return bitmap;
        }

        int getSampleSize() {
            return sampleSize;
        }

        public boolean hasBitmap() {
            return bitmap != null;
        }

        public boolean hasSampleSize() {
            return getSampleSize() >= 1;
        }
    }
}
