/*
 * Looks up colors and drawables through `ContextCompat`, which uses the themed or the older
 * framework call depending on the device's API level, and exposes the standard UTF-8 charset as a
 * constant.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Resource look-ups that work on every supported Android version.
 */
public final class UiUtil2 {
    /**
     * Same object as `StandardCharsets.UTF_8`.
     */
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private UiUtil2() {
    }

    public static int getColor(Context context, @ColorRes int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
