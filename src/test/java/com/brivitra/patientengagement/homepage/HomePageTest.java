package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.itemfeed.HealthFeedView;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.Session;

/** The native home page of the branded app: the health feed of the current patient, from the stand-in's item feed. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The texts the feed's cells show, top to bottom, once the feed has loaded. */
    static List<String> texts(HealthFeedView feed) throws InterruptedException {
        Portal.await(() -> feed.getAdapter().getItemCount() > 0 ? feed : null);
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            collect(feed.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void homePageShowsTheFeedOfThePatient() throws Exception {
        Session.clearValues();
        Portal.goOnline(context);
        Portal.pointAppAt(context, Portal.server.url() + "/org/BCH");
        epic.mychart.android.library.prelogin.WebServer.setBrandingUrlOverride(null);
        Activity login = Portal.startAppToLogin(context);
        Portal.await(() -> login.findViewById(org.evtato.mybch.R.id.wp_username) != null && login.findViewById(org.evtato.mybch.R.id.wp_username).isShown() ? login : null);
        Portal.signIn(login, "arivera", "Blue-Kite-42");
        Activity home = Portal.start(Portal.await(() -> shadowOf(login).getNextStartedActivity()));
        System.out.println("HOME " + home.getClass() + " " + home.getIntent().getExtras());
        HealthFeedView feed = Portal.await(() -> Portal.find(home.getWindow().getDecorView(), HealthFeedView.class));
        System.out.println("TEXTS " + texts(feed));
    }
}
