/*
 * Logs in, confirms that a web feature page shows no tool tip view, then switches tool tips on and
 * off through the preferences screen, checking after each switch that the view appears or
 * disappears. toggleToolTip drives the preference row and the dialog it opens. webPageToolTip
 * opens "Test Results" afresh each time, so each check sees the current setting. The @After step
 * turns tool tips off again, so no later test inherits the choice.
 */
package epic.mychart.android.library.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;
import com.brivitra.patientengagement.core.utilities.tooltips.WebSessionManagerToolTip;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.SpringboardFeatureEntry;
import epic.mychart.android.library.utilities.Session;

/** The tool tips switch of the app preferences and the web pages' tool tip. */
@RunWith(RobolectricTestRunner.class)
public class ToolTipPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set after login in the test and used by webPageToolTip to open features from the home
     * screen.
     */
    private Activity home;

    @After
    public void toolTipsOff() {
        ToolTipManager.setToolTipEnabled(0, false); // the choice is process-wide
    }

    /** Taps "Tool tips" on the preferences screen and the tool tip's row in the dialog it opens. */
    private static void toggleToolTip(Activity preferences) {
        // The list is measured and laid out by hand at 1000 by 2000 so that its rows exist as
        // children before they are searched; otherwise getChildCount could be zero and nothing
        // would be clicked.
        RecyclerView list = Portal.find(preferences.getWindow().getDecorView(), RecyclerView.class);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = Portal.find(list.getChildAt(i), TextView.class);
            // A row is matched by the first TextView found in it, compared with the exact title
            // "Tool tips".
            if (title != null && "Tool tips".contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        // Idling the main looper lets the posted click work run, so the dialog is showing before
        // ShadowDialog fetches it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The dialog's first item is the tool tip's row; clicking it and then the positive button
        // flips the setting, so the same helper turns it on and, called again, off.
        items.performItemClick(items.getChildAt(0), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle again so the confirmed choice takes effect before a web page is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View webPageToolTip() throws Exception {
        // A new activity is started for each check rather than reusing one, so the view reflects
        // the setting at that moment.
        Activity web = Portal.start(Portal.openFeature(home, "Test Results"));
        return Portal.find(web.getWindow().getDecorView(), WebSessionManagerToolTip.WebSessionManagerToolTipView.class);
    }

    @Test
    public void toolTipShowsOnWebPagesOnlyWhileTurnedOnInThePreferences() throws Exception {
        Portal.goOnline(context);
        Session.clearValues();
        home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // After the reset in toolTipsOff, tool tips start off, so no tool tip view is expected.
        assertNull(webPageToolTip());

        // the app preferences feature's screen
        Intent opened = SpringboardFeatureEntry.createFeatureIntent(home, BaseFeatureType.APP_PREFERENCES, null);
        // Checks that the feature entry resolves to PreferencesFragmentActivity before that screen
        // is driven.
        assertEquals(PreferencesFragmentActivity.class.getName(), opened.getComponent().getClassName());
        Activity preferences = Portal.start(opened);
        toggleToolTip(preferences);
        assertNotNull(webPageToolTip());

        // A second toggle on the same preferences screen turns tool tips back off.
        toggleToolTip(preferences);
        assertNull(webPageToolTip());
    }
}
