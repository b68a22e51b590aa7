/*
 * Converts dp to pixels, tints drawables and menu icons, rasterizes drawable resources, grays
 * bitmaps and draws round person avatars. Several public methods are aliases that delegate to
 * convertDpToPixels, tintMenuIcons or createPersonPhoto, so behavior changes belong in those
 * three. Avatar drawing uses BitmapUtil to scale a photo and ColorUtil to choose the color of the
 * initial.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.session.IPETheme;

/** Drawing helpers: dp conversion, tinting, person photos. */
public final class UiUtil {
    private UiUtil() {
    }

    public static float convertDpToPixels(Context context, float dp) {
        // applyDimension multiplies by the display density: 16dp on a density-2.0 screen gives
        // 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertDpToPixel(Context context, float dp) {
        return convertDpToPixels(context, dp);
    }

    public static float convertDpToPx(Context context, float dp) {
        return convertDpToPixels(context, dp);
    }

    public static float dpToPx(Context context, float dp) {
        return convertDpToPixels(context, dp);
    }

    public static float getPxFromDp(Context context, float dp) {
        return convertDpToPixels(context, dp);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() keeps the filter from reaching other drawables loaded from the same
            // resource, which share constant state by default.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setTintColor(Drawable drawable, int color) {
        if (drawable != null) {
            // Tints through DrawableCompat instead of a color filter, again on mutated state so
            // shared drawables stay untouched.
            DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), color);
        }
    }

    public static BitmapDrawable getBitmapDrawable(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // Bitmap drawables and a missing resource (null) pass through unchanged; any other
        // drawable, such as a vector, is drawn into a new bitmap.
        if (drawable instanceof BitmapDrawable || drawable == null) {
            return (BitmapDrawable) drawable;
        }
        // A drawable without an intrinsic size reports -1, and createBitmap rejects zero or
        // negative sizes, so each side is clamped to at least 1 pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to a weighted gray of its channels and keeps its alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    /** Tints the menu's icons with the theme's bar button color. */
    public static void tintMenuIcons(Context context, Menu menu, IPETheme theme) {
        if (context == null || menu == null || theme == null) {
            return;
        }
        // The color is fetched once and then applied to every menu item that has an icon.
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                tintDrawable(item.getIcon(), color);
            }
        }
    }

    public static void applyThemeToMenu(Context context, Menu menu, IPETheme theme) {
        tintMenuIcons(context, menu, theme);
    }

    /**
     * A round photo of a person: their photo cropped to a circle, or a circle in their color with
     * the first letter of their nickname.
     */
    public static Bitmap createPersonPhoto(Context context, Bitmap photo, int color, String nickname, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = size / 2f;
        if (photo != null) {
            // The scaled photo is cropped around its center to at most size on each side. For
            // example, a 160×100 result with size 100 is cut from x=30, y=0 as 100×100.
            Bitmap scaled = BitmapUtil.scaleToFit(photo, size, size);
            Bitmap square = Bitmap.createBitmap(scaled, (scaled.getWidth() - Math.min(scaled.getWidth(), size)) / 2,
                    (scaled.getHeight() - Math.min(scaled.getHeight(), size)) / 2,
                    Math.min(scaled.getWidth(), size), Math.min(scaled.getHeight(), size));
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The circle is centered on the crop, not the canvas, and its radius is half the
            // crop's shorter side. A crop smaller than size therefore gives a smaller circle in
            // the top-left corner.
            canvas.drawCircle(square.getWidth() / 2f, square.getHeight() / 2f, Math.min(square.getWidth(), square.getHeight()) / 2f, paint);
            return result;
        }
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);
        // A blank or null nickname gives no letter, leaving only the colored circle. Otherwise the
        // first non-space character is upper-cased in the default locale.
        String initial = StringUtils.isNullOrWhiteSpace(nickname) ? "" : nickname.trim().substring(0, 1).toUpperCase();
        if (!initial.isEmpty()) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The letter is white or black, whichever contrasts more with the circle's color.
            textPaint.setColor(com.brivitra.patientengagement.core.utilities.color.ColorUtil.getContrastColor(context, color));
            // The text height is half the avatar size, so a 96px avatar uses 48px text.
            textPaint.setTextSize(size / 2f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            textPaint.getTextBounds(initial, 0, 1, bounds);
            // Text is drawn from its baseline, so adding half the glyph's bounds height to the
            // center roughly centers the letter vertically.
            canvas.drawText(initial, radius, radius + bounds.height() / 2f, textPaint);
        }
        return result;
    }

    public static Bitmap createPatientPhoto(Context context, Bitmap photo, int color, String nickname, int size) {
        return createPersonPhoto(context, photo, color, nickname, size);
    }

    public static Bitmap createPlaceholderPhoto(Context context, Bitmap photo, int color, String nickname, int size) {
        return createPersonPhoto(context, photo, color, nickname, size);
    }
}
