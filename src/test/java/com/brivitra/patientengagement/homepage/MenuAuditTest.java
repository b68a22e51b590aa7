package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent.MenuActionType;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.google.gson.JsonObject;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.general.AuthenticateResponse;
import portalserver.FeedEndpoints;

/** Home page menu audit events: only where the organization uses the home page; batched, sent to the stand-in when a terminating event arrives. */
@RunWith(RobolectricTestRunner.class)
public class MenuAuditTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void terminatingEventSendsTheBatch() throws Exception {
        Portal.goOnline(context);
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        FeedEndpoints server = Portal.server.area(FeedEndpoints.class);
        int before = server.menuAudits("arivera").size();

        // BCH doesn't use the home page: the menu isn't audited
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.MENU_CLOSED, ""));
        // as the login response of an organization that uses the home page sets it
        long features = AuthenticateResponse.Available2019Features.UseHomePage.getValue() | AuthenticateResponse.Available2019Features.HomePage.getValue();
        Session.putValue("keep_features2019", features);

        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.MENU_OPEN, ""));
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.INPUT_ENTERED, "lab"));
        Thread.sleep(300);
        assertEquals(before, server.menuAudits("arivera").size()); // still batched
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.MENU_CLOSED, "lab"));

        List<JsonObject> sent = Portal.await(() -> server.menuAudits("arivera").size() >= before + 3 ? server.menuAudits("arivera") : null);
        List<Integer> actions = new ArrayList<>();
        for (JsonObject e : sent.subList(before, sent.size())) {
            actions.add(e.get("CurrentMenuAction").getAsInt());
        }
        assertEquals(List.of(0, 2, 1), actions);
        JsonObject closed = sent.get(before + 2);
        assertEquals("lab", closed.get("QueryTerm").getAsString());
        assertEquals("MyChart Android", closed.get("DeviceSource").getAsString());
    }
}
