/*
 * Builds toasts on the application context. The resource-id overloads resolve the string through
 * the given context first. The success and error variants produce the same plain toast as
 * makeText.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

/** Toasts with the application context, so they outlive the screen that shows them. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast makeText(Context context, int textResId, int duration) {
        // The string comes from the context passed in, not from the application context.
        return makeText(context, context.getString(textResId), duration);
    }

    public static Toast makeSuccessToast(Context context, int textResId, int duration) {
        return makeText(context, textResId, duration);
    }

    public static Toast makeErrorToast(Context context, int textResId, int duration) {
        return makeText(context, textResId, duration);
    }
}
