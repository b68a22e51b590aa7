/*
 * The starting date comes from the arguments the five-argument constructor writes; onCreateDialog
 * fills a DatePicker from them, falling back to today, and caps it at today for Past. OK sends the
 * picker's year, month and day; the negative button, back press or an outside tap send -1, -1, -1.
 * notifyListener sends the result to the listener passed in, else to a parent fragment that
 * implements Listener, else to the activity. The optional texts must be set through the setters
 * before the dialog is created.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog in which the user picks a date. The choice (or -1s when canceled) goes to the given
 * {@link Listener}, else to the parent fragment or activity that is one.
 */
public class DatePickerFragment extends DialogFragment {
    private static final String ARG_YEAR = "DatePickerFragment#year";
    private static final String ARG_MONTH = "DatePickerFragment#month";
    private static final String ARG_DAY = "DatePickerFragment#day";
    private static final String ARG_ALLOWED = "DatePickerFragment#allowed";

    /** Which dates may be picked. */
    public enum AllowedDateType {
        /** Today or earlier. */
        Past
    }

    /** Hears the picked date; months are 0-11. Returns true when the date was taken. */
    public interface Listener {
        boolean onDateSet(DatePickerFragment datePicker, int year, int month, int dayOfMonth);
    }

    /**
     * Kept only in a field, not in the arguments, so after recreation it is null and
     * notifyListener falls back to the parent fragment or the activity.
     */
    private Listener listener;
    /**
     * Like the other texts, held only in a field: null means no title or message and the default
     * button labels, and recreation resets it to null.
     */
    private String titleText;
    private String instructionText;
    private String positiveButtonText;
    private String negativeButtonText;

    /**
     * Used by the framework to recreate the fragment; it sets no arguments itself.
     */
    public DatePickerFragment() {
    }

    /** Starts at the given date; -1 values start at today. */
    public DatePickerFragment(int year, int month, int dayOfMonth, AllowedDateType allowedDateType, Listener listener) {
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, dayOfMonth);
        // A null type is stored as is and means no maximum date.
        args.putSerializable(ARG_ALLOWED, allowedDateType);
        setArguments(args);
        this.listener = listener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments read as -1 each, which means today.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Calendar today = Calendar.getInstance();
        int year = args.getInt(ARG_YEAR, -1);
        int month = args.getInt(ARG_MONTH, -1);
        int day = args.getInt(ARG_DAY, -1);
        final DatePicker picker = new DatePicker(requireContext());
        // Year and day must be above 0, but month only 0 or more, since months start at 0.
        // Example: (-1, 0, 15) opens on January 15 of this year; (2020, -1, -1) opens on today's
        // month and day in 2020.
        picker.init(year > 0 ? year : today.get(Calendar.YEAR), month >= 0 ? month : today.get(Calendar.MONTH),
                day > 0 ? day : today.get(Calendar.DAY_OF_MONTH), null);
        if (args.getSerializable(ARG_ALLOWED) == AllowedDateType.Past) {
            // The maximum includes the current time of day, so all of today can be picked.
            picker.setMaxDate(today.getTimeInMillis());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(picker);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        if (instructionText != null) {
            builder.setMessage(instructionText);
        }
        builder.setPositiveButton(positiveButtonText != null ? positiveButtonText : getString(android.R.string.ok),
                (dialog, which) -> notifyListener(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        builder.setNegativeButton(negativeButtonText != null ? negativeButtonText : getString(android.R.string.cancel),
                (dialog, which) -> notifyListener(-1, -1, -1));
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on back press or an outside tap, which end the dialog without a button.
        notifyListener(-1, -1, -1);
    }

    private void notifyListener(int year, int month, int dayOfMonth) {
        Listener target = listener;
        // First match wins: the listener passed in, then the parent fragment, then the activity.
        // If none applies, the result is dropped; the returned boolean is not used here.
        if (target == null && getParentFragment() instanceof Listener) {
            target = (Listener) getParentFragment();
        }
        if (target == null && getActivity() instanceof Listener) {
            target = (Listener) getActivity();
        }
        if (target != null) {
            target.onDateSet(this, year, month, dayOfMonth);
        }
    }
}
