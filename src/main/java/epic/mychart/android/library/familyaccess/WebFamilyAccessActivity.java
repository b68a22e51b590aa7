/*
 * Opens the "familyaccess" web page through a web view login. It is titled with the family access
 * feature's name and passes along any query parameters the intent carries under "queryparameters".
 */
package epic.mychart.android.library.familyaccess;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Family access: who can see the patient's record, on the "familyaccess" MyChart web page.
 */
public class WebFamilyAccessActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // Replaces the base class's title with the feature's name as given for this context.
        customTitle = BaseFeatureType.FAMILY_ACCESS.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        // A missing extra becomes an empty list, so the login always receives a non-null list.
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("familyaccess", params, true);
    }
}
