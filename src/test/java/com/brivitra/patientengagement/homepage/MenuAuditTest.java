/*
 * Checks that the home menu's audit events are held back and reach the server's feed endpoints
 * only when the menu closes, when a feature is chosen from it, or when the user logs out. Each
 * test calls openMenu first, which fills the fields: it clears the static menus, logs in, records
 * how many audit events the account already has in before, and opens the menu. sent then waits for
 * that many new events past the baseline and returns them. actions reduces those events to their
 * CurrentMenuAction codes, so the tests can compare the codes in order.
 */
package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brivitra.patientengagement.homepage.menu.HomeMenuView;
import com.brivitra.patientengagement.messaging.OutpatientConversationWebViewFragmentManager;
import com.google.gson.JsonObject;

import org.evtato.mybch.Portal;
import org.evtato.mybch.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import portalserver.FeedEndpoints;

/** The home page menu: its events batched, sent to the stand-in when the menu closes, when a feature is chosen, or on logout. */
@RunWith(RobolectricTestRunner.class)
public class MenuAuditTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The feed endpoints area of the shared Portal.server; openMenu also locks on this object
     * while it opens the menu.
     */
    private final FeedEndpoints server = Portal.server.area(FeedEndpoints.class);
    private Activity home;
    private HomeMenuView menu;
    /**
     * Number of audit events the server held for the account just before the menu opened; sent
     * counts new events from here, so events from earlier logins of the same account are left out.
     */
    private int before;

    @After
    public void pointAppBack() throws Exception {
        HomePageTest.leaveAppsOwnServer(context);
    }

    /** Logs in to the home page of a new process and opens its menu before the stand-in answers the menus; waits for its rows. */
    private void openMenu() throws Exception {
        HomePageComponentAPI.setStaticMenus(Map.of()); // no menus loaded yet, as in a new process
        synchronized (server) { // the stand-in's home page area answers once the menu is open
            home = HomePageTest.loginToHomePage(context);
            before = server.menuAudits("arivera").size();
            menu = Portal.find(home.getWindow().getDecorView(), HomeMenuView.class);
            Button menuButton = Portal.find(home.getWindow().getDecorView(), Button.class);
            // Confirms that the first Button Portal.find reached is the menu button, so this click
            // and the later closing click act on the menu and not on some other control.
            assertEquals(home.getString(R.string.wp_home_menu_button), menuButton.getText().toString());
            menuButton.performClick();
        }
        ListView rows = Portal.find(menu, ListView.class);
        // Polls until the list has rows, then expects exactly four; the wait runs outside the
        // lock, after the server has been allowed to answer.
        assertEquals(Integer.valueOf(4), Portal.await(() -> rows.getCount() > 0 ? rows.getCount() : null));
    }

    /** The last events the stand-in got, once it has them. */
    private List<JsonObject> sent(int count) throws InterruptedException {
        // Polls until the account has at least before + count events, then takes the whole list;
        // for example, with before = 5 and count = 3 it waits for 8 events.
        List<JsonObject> all = Portal.await(() -> server.menuAudits("arivera").size() >= before + count ? server.menuAudits("arivera") : null);
        // Keeps only the last count events, which are the newest ones even if more than expected
        // have arrived.
        return all.subList(all.size() - count, all.size());
    }

    private static List<Integer> actions(List<JsonObject> events) {
        List<Integer> actions = new ArrayList<>();
        for (JsonObject e : events) {
            actions.add(e.get("CurrentMenuAction").getAsInt());
        }
        return actions;
    }

    @Test
    public void closingTheMenuSendsTheBatch() throws Exception {
        openMenu();
        Portal.find(menu, EditText.class).setText("test");
        // Gives an early send time to reach the server, so the next assertion would catch it.
        Thread.sleep(300);
        assertEquals(before, server.menuAudits("arivera").size()); // still batched until the menu closes
        // The same button that opened the menu closes it, and closing is what flushes the batch.
        Portal.find(home.getWindow().getDecorView(), Button.class).performClick();
        List<JsonObject> events = sent(3);
        assertEquals(List.of(0, 2, 1), actions(events.subList(events.size() - 3, events.size())));
        assertEquals("test", events.get(2).get("QueryTerm").getAsString());
        // The second event carries the menus matched by the query; the first match must be the
        // test results menu.
        assertEquals("TESTRESULTS", events.get(1).getAsJsonArray("MatchedMenus").get(0).getAsJsonObject().get("SearchMenuId").getAsString());
        assertEquals("MyChart Android", events.get(2).get("DeviceSource").getAsString());
    }

    @Test
    public void choosingAFeatureOpensItAndSendsTheBatch() throws Exception {
        openMenu();
        Portal.find(menu, EditText.class).setText("mes");
        ListView list = Portal.find(menu, ListView.class);
        // Clicks the first row of the list as filtered by the query, which must be the messages
        // feature.
        list.performItemClick(null, 0, 0);
        List<JsonObject> events = sent(3);
        assertEquals(List.of(0, 2, 6), actions(events));
        assertEquals("MESSAGES", events.get(2).getAsJsonObject("SelectedMenu").get("SearchMenuId").getAsString());
        assertEquals(OutpatientConversationWebViewFragmentManager.class, Portal.await(() -> shadowOf(home).getNextStartedActivity())
                .getBundleExtra("fragmentArguments").getSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS")); // Messages
    }

    @Test
    public void loggingOutSendsTheEventsStillBatched() throws Exception {
        openMenu();
        Portal.find(menu, EditText.class).setText("a");
        // Logs out through the options menu while the menu is still open, so only the two events
        // batched so far are sent.
        shadowOf(home).clickMenuItem(R.id.myc_postloginmenu_logout);
        assertEquals(List.of(0, 2), actions(sent(2)));
    }
}
