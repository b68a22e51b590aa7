/*
 * Builds alert dialog fragments: a factory sets the title, message and cancelability, plus a
 * button colour taken from the theme's tint, and the caller then adds buttons through the setters.
 * When Android asks the fragment for its dialog, it turns these fields into an AlertDialog. The
 * texts and colour go through the saved-state bundle under fixed keys, so a fragment that is made
 * again shows the same words.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;

/** Alert dialogs shown as dialog fragments, their buttons tinted with the theme. */
public final class AlertUtil {
    /**
     * Holds only static factories and is never instantiated.
     */
    private AlertUtil() {
    }

    /**
     * A null cancelable counts as true, so only an explicit false stops the back key and outside
     * taps from dismissing it. Without both a theme and a context, buttonColor stays null and the
     * buttons keep their default colour.
     */
    public static AlertDialogFragment createAlertDialog(Context context, IPETheme theme, String title, String message, Boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.setCancelable(cancelable == null || cancelable);
        if (theme != null && context != null) {
            fragment.buttonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        }
        return fragment;
    }

    public static AlertDialogFragment makeAlert(Context context, IPETheme theme, String title, String message, Boolean cancelable) {
        return createAlertDialog(context, theme, title, message, cancelable);
    }

    /**
     * The primitive boolean is boxed on the way in, so the null-means-cancelable default never
     * applies through this entry point.
     */
    public static AlertDialogFragment buildAlertDialog(Context context, IPETheme theme, String title, String message, boolean cancelable) {
        return createAlertDialog(context, theme, title, message, cancelable);
    }

    /** An alert with a title, a message and up to two buttons. */
    public static class AlertDialogFragment extends DialogFragment {
        private String title;
        private String message;
        /**
         * Boxed so that null can mean no tint; it is saved with putSerializable because a Bundle
         * has no nullable int.
         */
        private Integer buttonColor;
        /**
         * A null text leaves that button off the dialog, but an empty string still adds one.
         */
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * onCreateDialog reads these fields, so buttons must be set before the dialog is first
         * shown.
         */
        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        /** An "OK" positive button. */
        public void setPositiveButton(Context context, DialogInterface.OnClickListener listener) {
            setPositiveButton(context.getString(R.string.wp_generic_ok), listener);
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        /** Made again (the device turned): its texts and colour come back; the listeners, the caller's code, do not. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null on first creation, when the fields set by the factory and the setters are used
            // as they are.
            if (savedInstanceState != null) {
                title = savedInstanceState.getString("title");
                message = savedInstanceState.getString("message");
                positiveText = savedInstanceState.getString("positiveText");
                negativeText = savedInstanceState.getString("negativeText");
                buttonColor = (Integer) savedInstanceState.getSerializable("buttonColor");
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            // These keys must match the ones read back in onCreate.
            super.onSaveInstanceState(outState);
            outState.putString("title", title);
            outState.putString("message", message);
            outState.putString("positiveText", positiveText);
            outState.putString("negativeText", negativeText);
            outState.putSerializable("buttonColor", buttonColor);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // An empty title is skipped so that no blank title appears; the message is set even
            // when it is null.
            if (!StringUtils.isNullOrEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            AlertDialog dialog = builder.create();
            if (buttonColor != null) {
                // The buttons only exist once the dialog is showing, so tinting waits for the show
                // listener.
                dialog.setOnShowListener(shown -> {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
                });
            }
            return dialog;
        }
    }
}
