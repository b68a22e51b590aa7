package com.brivitra.patientengagement.todo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.brivitra.patientengagement.todo.tasks.ToDoListTest;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;
import portalserver.ToDoEndpoints;

/** A linked to-do task's MyChart web page: opened from the list for the task, its completion shown in the list. */
@RunWith(RobolectricTestRunner.class)
public class ToDoWebTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void taskPageOpensForTheTaskAndItsCompletionReachesTheList() throws Exception {
        Portal.goOnline(context);
        Session.clearValues();
        Activity home = Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        ToDoEndpoints todo = Portal.server.area(ToDoEndpoints.class);
        Activity list = ToDoListTest.openFromHome(home, 3);

        ((View) ToDoListTest.task(list, "Read: using your inhaler").getParent()).performClick();
        Activity task = Portal.start(Portal.await(() -> shadowOf(list).getNextStartedActivity()));
        WebView view = Portal.loadedWebView(task);
        Uri page = Uri.parse(shadowOf(view).getLastLoadedUrl());
        assertEquals("/org/BCH/mychart/todo", page.getPath());
        assertEquals("T102", page.getQueryParameter("ltkId"));
        // The page must carry the task's instant exactly as the server holds it.
        assertEquals(todo.instant("Z1001", "T102"), page.getQueryParameter("ltkInstant"));

        // the page, done with the task, goes to its result page on the MyChart site: the list records the task done
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.buildUpon().clearQuery().appendQueryParameter("result", "done").build().toString());
        // Runs work posted to the main thread by that navigation before the list is polled.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox done = Portal.await(() -> {
            CheckBox box = ToDoListTest.task(list, "Read: using your inhaler");
            return box != null && box.isChecked() ? box : null;
        });
        assertTrue(done.isChecked());
        // Status 1 is done and 0 is not done, as the server reports them.
        assertEquals(1, todo.status("Z1001", "T102"));

        // a linked task done can be undone from the list
        done.performClick();
        // Waits until the server has recorded the task undone.
        Portal.await(() -> todo.status("Z1001", "T102") == 0 ? true : null);
        assertEquals(0, todo.status("Z1001", "T102"));
    }
}
