package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.Session;

/** The home screen after login: the patient's features from the portal stand-in, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeListsPatientFeaturesAndOpensTheChosenOne() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(list.getItemAtPosition(i));
        }
        assertEquals(List.of("Test Results", "Messages", "Share Everywhere"), titles);

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment",
                opened.getStringExtra("epic.mychart.android.library.components.ComponentActivity#fragmentClass"));
    }
}
