package com.brivitra.patientengagement.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.Session;

/** Messages from home: the conversation list page, then a conversation's page, each from the stand-in's web session. */
@RunWith(RobolectricTestRunner.class)
public class MessagingWebTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WebView find(View v) {
        return Portal.find(v, WebView.class);
    }

    private static Uri page(Activity activity) throws InterruptedException {
        WebView view = Portal.loadedWebView(activity);
        return Uri.parse(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void messagesOpenTheConversationListThenAConversation() throws Exception {
        Portal.goOnline(context);
        Session.clearValues();
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        Portal.await(() -> list.getCount() > 3 ? list : null);
        for (int i = 0; i < list.getCount(); i++) {
            if ("Messages".equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, 0);
            }
        }
        Uri conversations = page(Portal.start(shadowOf(home).getNextStartedActivity()));
        assertEquals("/org/BCH/mychart/messages", conversations.getPath());
        assertEquals(MessagingMode.LIST.getValue(), conversations.getQueryParameter("mode"));

        IMessagingComponentAPI messaging = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        MyChartWebViewFragment details = new MyChartWebViewFragment();
        details.setArguments(messaging.buildMessageDetailArgs(
                ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess()),
                "M9", "conversationId", false, null));
        Uri conversation = page(Portal.start(ComponentActivity.makeIntent(context, details)));
        assertEquals(MessagingMode.DETAILS.getValue(), conversation.getQueryParameter("mode"));
        assertEquals("M9", conversation.getQueryParameter("conversationId"));
    }
}
