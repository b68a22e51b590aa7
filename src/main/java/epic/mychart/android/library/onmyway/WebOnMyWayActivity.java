package epic.mychart.android.library.onmyway;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;

import java.util.ArrayList;

/**
 * Shows the MyChart On My Way (urgent care wait time) page.
 */
public class WebOnMyWayActivity extends JavaScriptWebViewActivity {
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        startWebSessionLogin("onmyway", new ArrayList<>(), true, false, null);
    }
}
