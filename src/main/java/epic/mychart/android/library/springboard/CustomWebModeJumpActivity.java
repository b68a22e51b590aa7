/*
 * Hosts a MyChart web page for the current session's patient inside an activity. The title and the
 * web mode travel as intent extras. makeIntent creates a new intent, and configureIntent fills an
 * intent the caller already has. onCreate sets the title, creates a container in code, and adds
 * the web view fragment on first creation only.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.utilities.Session;

/**
 * Opens a MyChart web page (a "web mode") for the current patient under the given title.
 */
public class CustomWebModeJumpActivity extends PostLoginMyChartActivity {
    private static final String EXTRA_TITLE = "CustomWebModeJumpActivity.title";
    private static final String EXTRA_WEB_MODE = "CustomWebModeJumpActivity.webMode";

    public static Intent makeIntent(Context context, String title, String webMode) {
        Intent intent = new Intent(context, CustomWebModeJumpActivity.class);
        configureIntent(intent, title, webMode);
        return intent;
    }

    /**
     * Lets a caller that builds its own intent, for example with extra flags, add the two extras
     * the same way makeIntent does.
     */
    public static void configureIntent(Intent intent, String title, String webMode) {
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_WEB_MODE, webMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        FrameLayout container = new FrameLayout(this);
        // The container is made in code, so it gets a generated id to use as the fragment
        // transaction's target.
        container.setId(View.generateViewId());
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself. Adding it again
        // would stack a second web view.
        if (savedInstanceState == null) {
            PatientContext patientContext = Session.getPatientContext();
            // The session's patient context is passed as both the first and second argument. A
            // missing web mode extra comes through as null.
            MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, getIntent().getStringExtra(EXTRA_WEB_MODE), null);
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), MyChartWebViewFragment.createWithDefaults(webArgs, null, title, MyChartWebViewFragment.ButtonStyle.NONE))
                    .commit();
        }
    }
}
