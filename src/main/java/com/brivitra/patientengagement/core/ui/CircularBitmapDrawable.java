/*
 * Draws a filled circle in a fixed color, topped either by a bitmap clipped to a smaller
 * concentric circle or by a single centered letter. The constructor fixes the content and sets up
 * the bitmap shader once. draw recomputes the geometry from the current bounds on each call, so
 * the drawable fits whatever size it is given.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

/**
 * A circle in the background color with the bitmap centered on it, scaled to the given fraction of the
 * circle; without a bitmap, the letter is drawn instead.
 */
public class CircularBitmapDrawable extends Drawable {
    private final Context context;
    private final Bitmap bitmap;
    private final char letter;
    private final float scale;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int backgroundColor, float scale) {
        this.context = context;
        this.bitmap = bitmap;
        this.letter = letter;
        this.scale = scale;
        backgroundPaint.setColor(backgroundColor);
        if (bitmap != null) {
            // CLAMP repeats the edge pixels, so where the scaled bitmap is narrower than the inner
            // circle the gap takes its border color instead of tiled copies.
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the smaller side of the bounds: bounds of 100 by 80 give a radius of 40,
        // centered in the bounds.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        if (bitmap != null) {
            float inner = radius * scale;
            // Scales the bitmap so its longer side equals the inner diameter. With radius 40 and
            // scale 0.5 the inner radius is 20, and a 200 by 100 bitmap gets fit 40/200 = 0.2, so
            // it is drawn 40 by 20; the translation below centers it on (cx, cy).
            float fit = 2 * inner / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(fit, fit);
            matrix.postTranslate(cx - bitmap.getWidth() * fit / 2, cy - bitmap.getHeight() * fit / 2);
            bitmapPaint.getShader().setLocalMatrix(matrix);
            // Filling a circle with the shader paint is what clips the bitmap to a circle.
            canvas.drawCircle(cx, cy, inner, bitmapPaint);
        } else if (!Character.isWhitespace(letter)) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(ColorUtil.getContrastColor(context, backgroundPaint.getColor()));
            textPaint.setTextSize(radius);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyph box is centered on cy.
            canvas.drawText(String.valueOf(letter), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Reported as translucent because the corners outside the circle stay transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
