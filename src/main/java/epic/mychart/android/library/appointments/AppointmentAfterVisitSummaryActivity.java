package epic.mychart.android.library.appointments;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;

import java.util.ArrayList;

/**
 * Shows the patient's past visits, with their after visit summaries, on the MyChart website.
 */
public class AppointmentAfterVisitSummaryActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        startWebSessionLogin("visits", new ArrayList<>(), true, false, null);
    }
}
