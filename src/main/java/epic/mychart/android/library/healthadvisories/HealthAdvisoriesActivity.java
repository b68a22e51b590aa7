/*
 * Opens the "healthreminders" web page in a logged-in web view, titled with the health reminders
 * feature name. It passes through any "queryparameters" list the launching intent carried, or an
 * empty list when there is none.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.alerts.models.HealthRemindersAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * The patient's health reminders, on the "healthreminders" MyChart web page.
 */
public class HealthAdvisoriesActivity extends JavaScriptWebViewActivity {
    /**
     * Builds a bare intent for this screen with no extras, so parseIntent finds no
     * "queryparameters" and loads the page with an empty parameter list.
     */
    public static Intent makeIntent(Context context, HealthRemindersAlert alert) {
        return new Intent(context, HealthAdvisoriesActivity.class);
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.HEALTH_REMINDERS_LIST.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("healthreminders", params, true);
    }
}
