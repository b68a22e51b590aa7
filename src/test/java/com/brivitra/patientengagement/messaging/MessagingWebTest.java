/*
 * Checks that the Messages feature loads its web page in the right mode. Opening it from home
 * lands on the conversation-list path with the LIST mode parameter. A message-detail link opened
 * while logged in leads, through a first activity, to a page with the DETAILS mode and the message
 * id. The test goes online, clears the session and logs in before either page is opened.
 */
package com.brivitra.patientengagement.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;

/** Messages from home: the conversation list page, then a conversation's page from its link, each from the stand-in's web session. */
@RunWith(RobolectricTestRunner.class)
public class MessagingWebTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WebView find(View v) {
        return Portal.find(v, WebView.class);
    }

    /**
     * Parses the URL that Robolectric's WebView shadow last recorded for the activity's WebView,
     * so path and query parameters can be checked separately.
     */
    private static Uri page(Activity activity) throws InterruptedException {
        WebView view = Portal.loadedWebView(activity);
        return Uri.parse(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void messagesOpenTheConversationListThenAConversation() throws Exception {
        Portal.goOnline(context);
        // Session values are cleared before logging in so that values left by an earlier test
        // don't carry over.
        Session.clearValues();
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        Uri conversations = page(Portal.start(Portal.openFeature(home, "Messages")));
        assertEquals("/org/BCH/mychart/messages", conversations.getPath());
        assertEquals(MessagingMode.LIST.getValue(), conversations.getQueryParameter("mode"));

        // a message's link (MESSAGE_DETAIL) tapped in another app while logged in
        Activity splash = Portal.start(Portal.link(context, "epichttp://messagedetails?id=M9"));
        // The link starts a first activity. The supplier returns null until that activity has
        // started its next one, which is then started and its loaded page read.
        Uri conversation = page(Portal.start(Portal.await(() -> shadowOf(splash).getNextStartedActivity())));
        assertEquals(MessagingMode.DETAILS.getValue(), conversation.getQueryParameter("mode"));
        assertEquals("M9", conversation.getQueryParameter("id"));
    }
}
