/*
 * Starts the app from a fresh session pointed at the server, pages the login screen to its "add
 * organization" card, and follows the activities that card starts, first a providers screen and
 * then the organization list. The test then lays the list out and checks that its first group
 * heading is "United States".
 */
package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;

/** The organization list reached from the login screen's "add organization" card. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationListTest {
    @Test
    public void organizationsAreGroupedUnderTheirCountrysName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Session.clearValues();
        Portal.pointAppAtServer(context);
        Activity login = Portal.startAppToLogin(context);
        // The pager may have no pages yet, so the lambda moves to the last page only once some
        // exist, and it returns the card view, which is null until that page is shown.
        View card = Portal.await(() -> {
            ViewPager pager = Portal.find(login.getWindow().getDecorView(), ViewPager.class);
            if (pager != null && pager.getAdapter().getCount() > 0) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            }
            return login.findViewById(R.id.wp_add_org);
        });
        card.performClick();
        // Each screen is started from the intent the previous one started: the card leads to the
        // providers screen, which leads to the list.
        Activity providers = Portal.start(shadowOf(login).getNextStartedActivity());
        Activity list = Portal.start(shadowOf(providers).getNextStartedActivity());
        // The expandable list is taken as the first child of the list activity's content view.
        ExpandableListView listView = (ExpandableListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The rows come from the adapter, so layout waits until one is set.
        Portal.await(listView::getAdapter);
        // Manual measure and layout create the row views, so getChildAt(0) is the first group's
        // heading.
        listView.measure(0, 0);
        listView.layout(0, 0, 1000, 2000);
        assertEquals("United States", ((TextView) listView.getChildAt(0).findViewById(R.id.wp_countryLabel)).getText().toString());
    }
}
