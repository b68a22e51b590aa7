/*
 * Loads the page at the given URL in a full-screen WebView with JavaScript on, adding the
 * questionnaire id as a query parameter and sending the token as a bearer Authorization header;
 * the activity closes at once when no URL was passed.
 */
package epic.mychart.android.library.todo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;

/**
 * Shows a questionnaire assigned to the patient: the FHIR questionnaire page, authorized with the FHIR token.
 */
public class PatientAssignedQuestionnaireWebViewActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "PatientAssignedQuestionnaireWebViewActivity.EXTRA_URL";
    private static final String EXTRA_TOKEN = "PatientAssignedQuestionnaireWebViewActivity.EXTRA_TOKEN";
    private static final String EXTRA_QUESTIONNAIRE_ID = "PatientAssignedQuestionnaireWebViewActivity.EXTRA_QUESTIONNAIRE_ID";

    public static Intent makeIntent(Context context, String fhirUrl, String fhirToken, String questionnaireId) {
        Intent intent = new Intent(context, PatientAssignedQuestionnaireWebViewActivity.class);
        intent.putExtra(EXTRA_URL, fhirUrl);
        intent.putExtra(EXTRA_TOKEN, fhirToken);
        intent.putExtra(EXTRA_QUESTIONNAIRE_ID, questionnaireId);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps followed links loading inside this WebView rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            finish();
            return;
        }
        // The id is appended after any query the URL already carries.
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("questionnaireId", getIntent().getStringExtra(EXTRA_QUESTIONNAIRE_ID)).build();
        // Extra headers given to loadUrl go with the request for this URL.
        webView.loadUrl(uri.toString(), Collections.singletonMap("Authorization", "Bearer " + getIntent().getStringExtra(EXTRA_TOKEN)));
    }
}
