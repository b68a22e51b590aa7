/*
 * After the base activity parses its intent, starts a web session login for the "evisit" page with
 * an empty parameter list, passing the remaining flags and null to the base method.
 */
package epic.mychart.android.library.evisit;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;

import java.util.ArrayList;

/**
 * Shows the MyChart E-Visit workflow.
 */
public class EVisitWebViewActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        startWebSessionLogin("evisit", new ArrayList<>(), true, false, null);
    }
}
