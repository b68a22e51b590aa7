/*
 * Opens the "personalize" web page after a web view login, passing along any query parameters the
 * caller put in the "queryparameters" extra.
 */
package epic.mychart.android.library.personalize;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Personalize: the account's name, photo and colour, on the "personalize" MyChart web page.
 */
public class LegacyPersonalizeActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.PERSONALIZE.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        // A missing extra becomes an empty list, so the login call gets a list either way.
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("personalize", params, true);
    }
}
