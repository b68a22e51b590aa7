package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;

/** The home screen's badges count the patient's alerts from the portal. */
@RunWith(RobolectricTestRunner.class)
public class AlertBadgeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void testResultsBadgeCountsTheLabAlerts() throws Exception {
        Session.clearValues();
        MainActivity home = (MainActivity) Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        BaseSpringboardItem testResults = Portal.await(() -> ((BaseSpringboardItem) home.items.get(0)).getBadgeCount() > 0 ? (BaseSpringboardItem) home.items.get(0) : null);
        assertEquals("Test Results", testResults.getTitle());
        assertEquals(2, testResults.getBadgeCount());
        assertEquals(0, ((BaseSpringboardItem) home.items.get(1)).getBadgeCount());
    }
}
