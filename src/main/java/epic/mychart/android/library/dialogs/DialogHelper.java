/*
 * Static helpers that turn strings or resource IDs into AlertDialogs. Every public method ends in
 * one private show that builds and displays the dialog. Two overloads adapt the one-button and
 * two-button callback interfaces to Android's click and dismiss listeners, and text turns a
 * resource ID of 0 into null. A null positive label becomes the platform OK text, a null negative
 * label means no second button, and a null context shows nothing and returns null. Several public
 * methods differ only in name and pass the same arguments.
 */
package epic.mychart.android.library.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows the library's alert dialogs.
 */
public final class DialogHelper {

    /** One-button dialog callback. */
    public interface DialogCallback {
        /**
         * The builder calls this default, which forwards to onButtonClick, so an implementor may
         * override either one; overriding this one alone bypasses onButtonClick.
         */
        default void onButtonClicked(DialogInterface dialog, int which) {
            onButtonClick(dialog, which);
        }

        default void onButtonClick(DialogInterface dialog, int which) {
        }

        /**
         * Attached as the dismiss listener, so it runs however the dialog closes: a button, back
         * press, or touch outside when cancelable.
         */
        default void onDismiss(DialogInterface dialog) {
        }
    }

    /** Positive/negative dialog callback. */
    public interface DialogCallback2 {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        /**
         * No-op default, so two-button callers need only handle the clicks.
         */
        default void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Listener form with all three methods abstract, used by the six-argument showAlertDialog.
     */
    public interface TwoButtonDialogListener {
        void onPositiveButtonClick(DialogInterface dialog, int which);

        void onNegativeButtonClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * Private constructor: the class is only a holder for static methods.
     */
    private DialogHelper() {
    }

    private static String text(Context context, int resId) {
        // 0 means "no resource", so a title ID of 0 gives no title and a button ID of 0 gives the
        // default label; showAlert passes no title at all.
        return resId == 0 ? null : context.getString(resId);
    }

    private static AlertDialog show(Context context, String title, String message, String positive, String negative,
                                    boolean cancelable, DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnClickListener negativeListener,
                                    DialogInterface.OnDismissListener dismissListener) {
        // With no context nothing is shown, and callers receive null.
        if (context == null) {
            return null;
        }
        // The builder accepts a null title and message and simply leaves those parts out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive != null ? positive : context.getString(android.R.string.ok), positiveListener);
        // Without a label no negative button is added, so negativeListener is dropped as well.
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        // show() creates and displays the dialog in one step; the returned dialog lets callers
        // dismiss it later.
        return builder.show();
    }

    private static AlertDialog show(Context context, String title, String message, String button, boolean cancelable,
                                    DialogCallback callback) {
        // One-button dialogs get no negative button; a null callback gives null listeners, so the
        // click only closes the dialog.
        return show(context, title, message, button, null, cancelable,
                callback == null ? null : callback::onButtonClicked, null,
                callback == null ? null : callback::onDismiss);
    }

    private static AlertDialog show(Context context, String title, String message, String positive, String negative,
                                    boolean cancelable, DialogCallback2 callback) {
        // The callback's three methods become the positive, negative and dismiss listeners; a null
        // callback leaves all three unset.
        return show(context, title, message, positive, negative, cancelable,
                callback == null ? null : callback::onPositiveClick,
                callback == null ? null : callback::onNegativeClick,
                callback == null ? null : callback::onDismiss);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String button, DialogCallback callback) {
        return show(context, title, message, button, true, callback);
    }

    public static AlertDialog showErrorDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogCallback callback) {
        return show(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), true, callback);
    }

    public static AlertDialog showAlert(Context context, int messageRes) {
        // The cast selects the DialogCallback overload, since a bare null would match both private
        // overloads.
        return show(context, null, text(context, messageRes), null, true, (DialogCallback) null);
    }

    public static AlertDialog showMessage(Context context, String message) {
        return show(context, null, message, null, true, (DialogCallback) null);
    }

    public static AlertDialog showInfoDialog(Context context, String title, String message) {
        return show(context, title, message, null, true, (DialogCallback) null);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message) {
        return show(context, title, message, null, true, (DialogCallback) null);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, String positive, String negative,
                                              TwoButtonDialogListener listener) {
        // The listener's methods map straight onto the builder, so its onDismiss runs on every
        // close.
        return show(context, title, message, positive, negative, true,
                listener == null ? null : listener::onPositiveButtonClick,
                listener == null ? null : listener::onNegativeButtonClick,
                listener == null ? null : listener::onDismiss);
    }

    /** Message dialog from resources; a 0 button id means the default (OK) / no second button. */
    public static AlertDialog showMessageDialog(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes,
                                                boolean cancelable, DialogCallback2 callback) {
        // The only public method where cancelable is chosen by the caller; the others pass true.
        return show(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes),
                text(context, negativeRes), cancelable, callback);
    }

    public static AlertDialog showChoiceDialog(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes,
                                               DialogCallback2 callback) {
        // Forwards unchanged to the resource-ID showConfirmDialog.
        return showConfirmDialog(context, titleRes, messageRes, positiveRes, negativeRes, callback);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes,
                                                DialogCallback2 callback) {
        return show(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes),
                text(context, negativeRes), true, callback);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                                DialogCallback2 callback) {
        return show(context, title, message, positive, negative, true, callback);
    }

    /**
     * Same as the string-based showConfirmDialog.
     */
    public static AlertDialog showConfirmation(Context context, String title, String message, String positive, String negative,
                                               DialogCallback2 callback) {
        return show(context, title, message, positive, negative, true, callback);
    }

    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String button1, String button2,
                                                  DialogCallback2 callback) {
        // button1 becomes the positive button and button2 the negative one.
        return show(context, title, message, button1, button2, true, callback);
    }
}
