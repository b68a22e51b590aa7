/*
 * Web screen for notification preferences. parseIntent sets the title from the feature type and
 * opens the "notificationpreferences" page with the query parameters from the launching intent.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * The patient's notification preferences, on the "notificationpreferences" MyChart web page.
 */
public class NotificationPreferencesActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.NOTIFICATION_PREFERENCES.getName(this);
        ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
        // An intent without "queryparameters" opens the page with an empty parameter list.
        if (params == null) {
            params = new ArrayList<>();
        }
        startWebViewLogin("notificationpreferences", params, true);
    }
}
