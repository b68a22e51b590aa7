/*
 * Opens the "healthreminders" web page on one reminder topic with the "markcomplete" action.
 * makeIntent stores the topic's id and name as extras, and parseIntent reads them back to title
 * the screen and build the two query parameters.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Marks a health reminder topic complete, on the "healthreminders" MyChart web page opened for that topic.
 */
public class HealthAdvisoryMarkCompleteActivity extends JavaScriptWebViewActivity {
    /**
     * Both keys carry the class name as a prefix, which keeps them apart from extras stored under
     * shorter keys on the same intent.
     */
    private static final String EXTRA_ID = "epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity#id";
    private static final String EXTRA_NAME = "epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity#name";

    public static Intent makeIntent(Context context, String id, String name, String detail, String extra) {
        Intent intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = intent.getStringExtra(EXTRA_NAME);
        ArrayList<Parameter> params = new ArrayList<>();
        // A missing id extra gives a null value here, and the parameter is still added with it;
        // "action" always follows "id" in the list.
        params.add(new Parameter("id", intent.getStringExtra(EXTRA_ID)));
        params.add(new Parameter("action", "markcomplete"));
        startWebViewLogin("healthreminders", params, true);
    }
}
