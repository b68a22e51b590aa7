/*
 * Opens the "letters" web page in a logged-in web view titled with the letters feature name,
 * forwarding the intent's "queryparameters" list or an empty one.
 */
package epic.mychart.android.library.letters;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * The patient's letters, on the "letters" MyChart web page.
 */
public class WebLettersActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        // The base class parses the intent first; the title is then set before the page is
        // requested.
        super.parseIntent(intent);
        customTitle = BaseFeatureType.LETTERS.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("letters", params, true);
    }
}
