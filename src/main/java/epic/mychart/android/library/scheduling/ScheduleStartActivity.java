/*
 * Opens appointment scheduling as a web session, passing the origin extra, when one is present, as
 * a named parameter. The work happens while the launching intent is parsed.
 */
package epic.mychart.android.library.scheduling;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts appointment scheduling on the MyChart website; EXTRA_ORIGIN tells where it was opened from.
 */
public class ScheduleStartActivity extends JavaScriptWebViewActivity {
    public enum Origin {
        MAIN_ACTIVITY
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        List<Parameter> parameters = new ArrayList<>();
        // The extra holds a serializable value such as an Origin constant. Its toString() becomes
        // the parameter value, so MAIN_ACTIVITY is sent as "MAIN_ACTIVITY". With no extra, the
        // parameter list stays empty.
        Object origin = intent.getSerializableExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN");
        if (origin != null) {
            parameters.add(new Parameter("origin", origin.toString()));
        }
        startWebSessionLogin("scheduling", parameters, true, false, null);
    }
}
