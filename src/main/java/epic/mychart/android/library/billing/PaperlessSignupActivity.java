/*
 * Opens the paperless page in the JavaScript web view: after the parent reads the intent, the
 * title comes from the feature name and the login starts with the intent's query parameters, or an
 * empty list when none were passed.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Sign-up for paperless billing statements, on the "paperless" MyChart web page.
 */
public class PaperlessSignupActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.PAPERLESS_STATEMENTS.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("paperless", params, true);
    }
}
