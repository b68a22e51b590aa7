/*
 * Shows the license agreement in a dialog that only its two buttons can close. Accepting stores a
 * flag in PreferencesStore, which isAccepted reads, and reports RESULT_OK. Declining reports
 * RESULT_CANCELED and stores nothing.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.PreferencesStore;

/**
 * Asks the user to accept the end user license agreement; finishes with RESULT_OK once accepted.
 */
public class EulaActivity extends AppCompatActivity {
    private static final String PREF_EULA_ACCEPTED = "EulaActivity.Accepted";

    public static boolean isAccepted(Context context) {
        return PreferencesStore.getBoolean(PREF_EULA_ACCEPTED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not cancelable, so Back or an outside tap cannot dismiss it without a
        // result. Each time the activity is created, a new dialog is shown.
        new AlertDialog.Builder(this)
                .setTitle(R.string.wp_eula_title)
                .setMessage(R.string.wp_eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.wp_terms_accept, (dialog, which) -> {
                    PreferencesStore.putBoolean(PREF_EULA_ACCEPTED, true);
                    setResult(RESULT_OK);
                    finish();
                })
                .setNegativeButton(R.string.wp_terms_decline, (dialog, which) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .show();
    }
}
