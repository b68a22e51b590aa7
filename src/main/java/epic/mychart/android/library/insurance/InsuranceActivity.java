/*
 * Opens the "insurance" web page in a logged-in web view titled with the legacy insurance feature
 * name, forwarding any "queryparameters" list from the launching intent.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * The patient's insurance coverages and cards, on the "insurance" MyChart web page.
 */
public class InsuranceActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.INSURANCE_LEGACY.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        // Without a parameter list on the intent the page still loads, with no query parameters.
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("insurance", params, true);
    }
}
