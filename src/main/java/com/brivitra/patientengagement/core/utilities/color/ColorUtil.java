package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/** Color helpers. */
public final class ColorUtil {
    private ColorUtil() {
    }

    /** White or black, whichever reads better on the color (WCAG contrast ratio). */
    public static int getContrastColor(Context context, int color) {
        int opaque = ColorUtils.setAlphaComponent(color, 255);
        return ColorUtils.calculateContrast(Color.WHITE, opaque) >= ColorUtils.calculateContrast(Color.BLACK, opaque)
                ? Color.WHITE : Color.BLACK;
    }

    public static int getContrastingColor(Context context, int color) {
        return getContrastColor(context, color);
    }
}
