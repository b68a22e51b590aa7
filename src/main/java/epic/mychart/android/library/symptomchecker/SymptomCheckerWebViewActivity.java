/*
 * Opens the "symptomchecker" web page after login, with the feature's configured name as the
 * screen title and any query parameters from the starting intent.
 */
package epic.mychart.android.library.symptomchecker;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * The symptom checker (self triage), on the "symptomchecker" MyChart web page.
 */
public class SymptomCheckerWebViewActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.SYMPTOMCHECKER.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        // A missing extra means there are no query parameters, so an empty list is passed instead
        // of null.
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("symptomchecker", params, true);
    }
}
