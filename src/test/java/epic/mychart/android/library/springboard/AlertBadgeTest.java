/*
 * Logs in and reads badge counts off the home screen's springboard items: the Test Results badge
 * must reach 2 while Messages stays at 0.
 */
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
        // The lambda yields null while the badge is 0 or the item is missing, so the wait ends
        // only on a positive count, and that count must be 2.
        assertEquals(Integer.valueOf(2), Portal.await(() -> badge(home, "Test Results") > 0 ? badge(home, "Test Results") : null));
        // Read once, after the Test Results count has arrived, so Messages is checked against
        // loaded alerts.
        assertEquals(0, badge(home, "Messages"));
    }

    /**
     * Finds the item by exact title; -1 means no item has that title, which fails either assertion
     * instead of passing as a zero count.
     */
    private static int badge(MainActivity home, String title) {
        for (SpringboardItem item : home.items) {
            if (item.getTitle().equals(title)) {
                return ((BaseSpringboardItem) item).getBadgeCount();
            }
        }
        return -1;
    }
}
