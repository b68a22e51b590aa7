package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Input filter that will reject characters that are not supported in charset windows-1252
 */
public class CharacterSetInputFilter implements InputFilter {

    /**
     * One encoder is shared by every filter instance, and CharsetEncoder instances are not safe
     * for concurrent use.
     */
    private static final CharsetEncoder encoder = Charset.forName("windows-1252").newEncoder();
    private AlertDialog dialog;
    private boolean showErrorDialog;
    private Context context;

    /**
     * Create a character set input filter that displays an error dialog on invalid input
     *
     * @param context Activity context for showing alert dialog
     */
    public CharacterSetInputFilter(Context context) {
        this(context, true);
    }

    /**
     * Create a character set input filter
     *
     * @param context         Activity context for showing alert dialog
     * @param showErrorDialog True if an alert dialog should be shown on invalid input
     */
    public CharacterSetInputFilter(Context context, boolean showErrorDialog) {
        this.showErrorDialog = showErrorDialog;
        this.context = context;
    }

    private boolean canEncode(char charCode) {
        return encoder.canEncode(charCode);
    }

    private void showInvalidCharacterDialog(final Context context) {
        // The dialog is built once per filter and reused. The isShowing check keeps repeated
        // invalid input from stacking dialogs.
        if (this.dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.wp_core_validation_specialcharacters_title);
            builder.setMessage(context.getString(R.string.wp_core_validation_specialcharacters_message));
            builder.setPositiveButton(R.string.wp_generic_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            this.dialog = builder.create();
            // Touching outside does not close the dialog; the OK button or back does.
            this.dialog.setCanceledOnTouchOutside(false);
        }

        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Check if any of the characters are invalid
        boolean isInvalid = false;
        for (int i = 0; i < end; ++i) {
            char charCode = source.charAt(i);
            if (!this.canEncode(charCode)) {
                isInvalid = true;
                break;
            }
        }

        // A single unsupported character rejects the whole inserted text, not just that character.
        if (isInvalid) {
            // Display error dialog if requested
            if (showErrorDialog) {
                showInvalidCharacterDialog(context);
            }

            // Keep the original value in the field. Return empty string if original is empty
            if (dend - dstart > 0) {
                return dest.subSequence(dstart, dend);
            } else {
                return "";
            }

        } else {
            // Return valid input
            return null;
        }
    }
}
