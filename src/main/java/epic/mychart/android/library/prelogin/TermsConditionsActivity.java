/*
 * Loads the terms text for the logged-in user, shows it in a dialog, and on accept reports the
 * acceptance to the server before finishing. Every path ends in finishWith: RESULT_OK only after
 * the server call succeeds, and RESULT_CANCELED for a failed load, a decline or a failed
 * acceptance.
 */
package epic.mychart.android.library.prelogin;

import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

/**
 * Asks the user who just logged in to accept the terms and conditions (or the proxy disclaimer);
 * finishes with RESULT_OK once the server recorded the acceptance, RESULT_CANCELED otherwise.
 */
public class TermsConditionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthenticateResponse user = Session.getUser();
        // "ProxyDisclaimerOnly", in any letter case, asks only for the proxy disclaimer. With no
        // logged-in user, or any other showTerms value, the full terms are fetched.
        boolean proxyDisclaimer = user != null && "ProxyDisclaimerOnly".equalsIgnoreCase(user.getShowTerms());
        PreloginTasks.fetchTermsConditions(proxyDisclaimer, new PreloginTasks.TermsConditionsListener() {
            @Override
            public void onTermsLoaded(TermsConditions termsConditions) {
                showTerms(termsConditions.getText());
            }

            @Override
            public void onFailed() {
                finishWith(RESULT_CANCELED);
            }
        });
    }

    private void showTerms(String text) {
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT))
                .setCancelable(false)
                .setPositiveButton(R.string.wp_terms_accept, (dialog, which) -> PreloginTasks.acceptTerms(new PreloginTasks.AcceptTermsListener() {
                    @Override
                    public void onSucceeded() {
                        finishWith(RESULT_OK);
                    }

                    @Override
                    public void onFailed() {
                        finishWith(RESULT_CANCELED);
                    }
                }))
                .setNegativeButton(R.string.wp_terms_decline, (dialog, which) -> finishWith(RESULT_CANCELED))
                .show();
    }

    private void finishWith(int resultCode) {
        // The result is set before finish so the calling activity receives it.
        setResult(resultCode);
        finish();
    }
}
