/*
 * Runs a dialog with a ten-digit on-screen keypad that collects a passcode of PASSCODE_MAX_LENGTH
 * digits and submits it to the hosting application the moment the last digit is entered. Instances
 * must come from getInstance, because the org id and tint color are read back from the arguments
 * bundle on every use. The count returned by tryPasscodeLogin picks the outcome: -1 reports
 * success to the listener with the device-login username and token, 0 closes the dialog and
 * reports running out of attempts, and any other count clears the entry after a short delay and
 * shows how many tries remain. A listener has to be set through setOnPasscodeListener before a
 * code can be entered, since it is called without a null check.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;

public class EnterPasscodeDialogFragment extends DialogFragment {

    private static final String ORG_ID_KEY = "orgId";
    private static final String TINT_COLOR_KEY = "tintColorKey";
    /**
     * Both enterNumber checks read this value at call time, so changing it changes both the input
     * cap and the point at which the code is submitted.
     */
    public static int PASSCODE_MAX_LENGTH = 4;
    /**
     * The array is used only to attach click handlers and colors; the digit each button adds is
     * decided in enterNumber by comparing ids, not by its position here.
     */
    private static final int[] BUTTON_IDS = new int[]{
            R.id.Passcode_Button0,
            R.id.Passcode_Button1,
            R.id.Passcode_Button2,
            R.id.Passcode_Button3,
            R.id.Passcode_Button4,
            R.id.Passcode_Button5,
            R.id.Passcode_Button6,
            R.id.Passcode_Button7,
            R.id.Passcode_Button8,
            R.id.Passcode_Button9
    };

    private TextView _promptTextView;
    private IPasscodeListener _listener;
    private EditText _passcodeEntry;

    /**
     * Wires the inflated dialog body: the prompt, the masked entry field, the clear key and the
     * ten digit keys, all tinted with the color passed in the arguments.
     */
    private void bindView(View view) {
        RelativeLayout layout = view.findViewById(R.id.Passcode_Layout);
        _promptTextView = view.findViewById(R.id.Passcode_Prompt);
        _promptTextView.setText(R.string.wp_login_passcode_prompt);
        _passcodeEntry = view.findViewById(R.id.Passcode_Text);
        ImageButton clearButton = view.findViewById(R.id.Passcode_Button_Clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearNumber();
            }
        });
        setPasscodeColor(view, getTintColor());
        _promptTextView.setTextColor(getTintColor());
        _passcodeEntry.setTextColor(getTintColor());
        clearButton.setColorFilter(getTintColor());
        _passcodeEntry.setTextColor(getTintColor());
        // Combining the text class with the password variation masks the typed digits in the entry
        // field.
        _passcodeEntry.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            layout.findViewById(BUTTON_IDS[i]).setOnClickListener(v -> enterNumber(v));
        }
    }

    private void enterNumber(View button) {
        // Presses are ignored once the entry is full. For example, after a wrong four-digit code,
        // taps during the 300 ms before clearPasscode empties the field add nothing.
        if (_passcodeEntry.getText().toString().length() >= PASSCODE_MAX_LENGTH) {
            return;
        }
        String number;
        int buttonId = button.getId();
        if (buttonId == R.id.Passcode_Button0) {
            number = "0";
        } else if (buttonId == R.id.Passcode_Button1) {
            number = "1";
        } else if (buttonId == R.id.Passcode_Button2) {
            number = "2";
        } else if (buttonId == R.id.Passcode_Button3) {
            number = "3";
        } else if (buttonId == R.id.Passcode_Button4) {
            number = "4";
        } else if (buttonId == R.id.Passcode_Button5) {
            number = "5";
        } else if (buttonId == R.id.Passcode_Button6) {
            number = "6";
        } else if (buttonId == R.id.Passcode_Button7) {
            number = "7";
        } else if (buttonId == R.id.Passcode_Button8) {
            number = "8";
        } else if (buttonId == R.id.Passcode_Button9) {
            number = "9";
        } else {
            // An id not in the list appends an empty string, leaving the entry unchanged.
            number = "";
        }
        _passcodeEntry.append(number);
        String currentPasscode = _passcodeEntry.getText().toString();
        // Submission happens exactly when the length reaches the maximum: with "123" shown,
        // pressing 4 gives "1234" (length 4) and calls onPasscodeEntered.
        if (currentPasscode.length() == PASSCODE_MAX_LENGTH) {
            onPasscodeEntered(currentPasscode);
        }
    }

    /**
     * Works as backspace: "123" becomes "12"; on an empty field it returns without touching the
     * view.
     */
    private void clearNumber() {
        String passcodeText = _passcodeEntry.getText().toString();
        if (passcodeText.length() == 0) {
            return;
        }

        passcodeText = passcodeText.substring(0, passcodeText.length() - 1);
        _passcodeEntry.setText(passcodeText);
    }

    private void clearPasscode() {
        // The Handler created here posts to the calling thread's looper, which is the UI thread
        // when reached from a keypad click, so setText runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPasscodeEntryFor(EnterPasscodeDialogFragment.this).setText("");
            }
        }, 300);
    }

    /**
     * Package-level static access to the private entry field and the clear action of a given
     * instance.
     */
    static EditText getPasscodeEntryFor(EnterPasscodeDialogFragment fragment) {
        return fragment._passcodeEntry;
    }

    static void clearNumberFor(EnterPasscodeDialogFragment fragment) {
        fragment.clearNumber();
    }

    /**
     * Callbacks for the two terminal outcomes of passcode entry; wrong codes with attempts left
     * are handled inside the dialog and are not reported.
     */
    public interface IPasscodeListener {
        void onPasscodeSuccess(String username, String loginToken);

        void onPasscodeOutOfAttempts();
    }

    public void setOnPasscodeListener(IPasscodeListener listener) {
        _listener = listener;
    }

    private void onPasscodeEntered(String passcode) {
        IAuthenticationComponentHostingApplication theApp = IAuthenticationComponentHostingApplication.getInstance();
        if (null == theApp) {
            // Shouldn't be here without valid app to request passcode login
            dismiss();
            return;
        }
        // The return value doubles as status: -1 means the login succeeded, 0 means no attempts
        // remain, and a positive number is the count of attempts still allowed.
        int remainingAttempts = theApp.tryPasscodeLogin(getContext(), passcode, getOrgId());
        if (-1 == remainingAttempts) {
            // Login was a success
            _listener.onPasscodeSuccess(theApp.getDeviceTokenLoginUsername(getOrgId()), theApp.getDeviceLoginToken(getOrgId()));
            // The dialog is dismissed only after the listener has received the username and token.
            dismiss();
        } else {
            clearPasscode();

            if (0 == remainingAttempts) {
                // Here the order is reversed: the dialog closes first, then the listener learns
                // that attempts are exhausted.
                dismiss();
                _listener.onPasscodeOutOfAttempts();
            } else {
                // The plural form is chosen by the count and the count is also passed as the
                // format argument; for example, 2 remaining picks the plural string for 2 and
                // inserts "2".
                String promptFormat = getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, remainingAttempts, String.valueOf(remainingAttempts));
                _promptTextView.setText(promptFormat);
                // Moving accessibility focus to the prompt and announcing it lets screen-reader
                // users hear the new attempt count, since the field clears without other feedback.
                _promptTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                _promptTextView.announceForAccessibility(promptFormat);
            }
        }
    }

    /**
     * Colors the divider and the text of each digit key; keys that are not TextViews keep their
     * own color.
     */
    private void setPasscodeColor(View passcodeDialogView, int color) {
        View dividerView = passcodeDialogView.findViewById(R.id.passcode_divider);
        dividerView.setBackgroundColor(color);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            View child = (View) passcodeDialogView.findViewById(BUTTON_IDS[i]);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof Button) {
                ((Button) child).setTextColor(color);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The body is inflated with no parent because the AlertDialog builder supplies the
        // container through setView.
        View bodyView = inflater.inflate(R.layout.wp_login_enter_passcode, null);
        bindView(bodyView);
        builder.setView(bodyView)
                .setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no listener callback is made for it.
                        getDialog().cancel();
                    }
                });
        return builder.create();
    }

    private String getOrgId() {
        return getArguments().getString(ORG_ID_KEY);
    }

    private int getTintColor() {
        return getArguments().getInt(TINT_COLOR_KEY);
    }

    /**
     * Stores the tint and org id in the arguments bundle, which getTintColor and getOrgId read
     * later.
     */
    public static EnterPasscodeDialogFragment getInstance(int tintColor, String orgId) {
        EnterPasscodeDialogFragment fragment = new EnterPasscodeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TINT_COLOR_KEY, tintColor);
        args.putString(ORG_ID_KEY, orgId);
        fragment.setArguments(args);
        return fragment;
    }
}
