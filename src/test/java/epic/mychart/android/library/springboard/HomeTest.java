/*
 * Each test logs in, takes the home screen's ListView and waits until it holds more than ten rows.
 * Tests click a row by position and read the intent the home activity starts next. They check the
 * titles and their order, that a standard feature opens a web view fragment, and that custom
 * features and custom links open either a titled web URL in the app or a browser VIEW intent whose
 * URL names the patient.
 */
package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.Session;

/**
 * The home screen after login: the patient's features and the organization's custom features and links, each opening
 * its screen or link.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set again in logIn before each test.
     */
    private Activity home;
    private ListView list;

    @Before
    public void logIn() throws Exception {
        Session.clearValues();
        home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // The home list is the first child of the activity's content view.
        list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // the custom features and links come from the server after the standard features
        Portal.await(() -> list.getCount() > 10 ? list : null);
    }

    /**
     * No row view is passed; the position alone picks the item, and the intent is returned once
     * the home activity has started one.
     */
    private Intent open(int position) throws InterruptedException {
        list.performItemClick(null, position, 0);
        return Portal.await(() -> shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeListsPatientFeaturesAndOpensTheChosenOne() throws Exception {
        List<Object> titles = new ArrayList<>();
        // The assertion below needs each row item to equal its title string.
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(list.getItemAtPosition(i));
        }
        assertEquals(List.of("Visitor guide", "Care Compass", "Test Results", "Messages", "COVID-19", "To Do", "Premium Billing",
                "Track My Health", "Share Everywhere", "Pay my bill", "Portal help"), titles);
        // Position 2 is "Test Results"; its intent names the fragment class the component activity
        // will host.
        assertEquals("com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment",
                open(2).getStringExtra("epic.mychart.android.library.components.ComponentActivity#fragmentClass"));
    }

    @Test
    public void customFeaturesOpenTheirLinks() throws Exception {
        // Expected URLs are built from the server's own URL, so they hold whatever address the
        // server has.
        String org = Portal.server.url() + "/org/BCH/";
        // Position 0, "Visitor guide", opens in the app through the "titled web url" extra.
        assertEquals(org + "pages/visitor-guide", open(0).getStringExtra("titled web url"));
        // the FDI feature's link is asked of the server for the current patient, then opened in the browser
        Intent fdi = open(1);
        // Position 1, "Care Compass", goes to the browser, and its URL carries the current
        // patient's ID, Z1001.
        assertEquals(Intent.ACTION_VIEW, fdi.getAction());
        assertEquals(org + "pages/care-compass?patient=Z1001", fdi.getDataString());
    }

    @Test
    public void customLinksOpenAsCustomFeaturesDo() throws Exception {
        String org = Portal.server.url() + "/org/BCH/";
        // Custom links are opened by title, and they produce the same two kinds of intent as the
        // custom features above.
        assertEquals(org + "pages/billing", Portal.openFeature(home, "Pay my bill").getStringExtra("titled web url"));
        Intent fdi = Portal.openFeature(home, "Portal help");
        assertEquals(Intent.ACTION_VIEW, fdi.getAction());
        assertEquals(org + "pages/portal-help?patient=Z1001", fdi.getDataString());
    }
}
