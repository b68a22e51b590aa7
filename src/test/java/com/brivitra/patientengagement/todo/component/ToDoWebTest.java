package com.brivitra.patientengagement.todo.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.Session;

/** A to-do task's MyChart web page: opened for the task from the stand-in, its result told to the to-do list. */
@RunWith(RobolectricTestRunner.class)
public class ToDoWebTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WebView find(View v) {
        return Portal.find(v, WebView.class);
    }

    @Test
    public void taskPageOpensForTheTaskAndItsCompletionReachesTheList() throws Exception {
        Portal.goOnline(context);
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");

        PatientContext patient = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getCurrentPatientAccess());
        IToDoComponentAPI todo = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        Activity task = Portal.start(ComponentActivity.makeIntent(context, todo.getToDoDetailWebFragment(patient, context, "T42", "66000", 3)));
        WebView view = Portal.loadedWebView(task);
        Uri page = Uri.parse(shadowOf(view).getLastLoadedUrl());
        assertEquals("/org/BCH/mychart/todo", page.getPath());
        assertEquals("T42", page.getQueryParameter("ltkId"));
        assertEquals("66000", page.getQueryParameter("ltkInstant"));

        List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("LINK_TASK_COMPLETED"));
        // the page, done with the task, goes to its result page on the MyChart site
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.buildUpon().clearQuery().appendQueryParameter("result", "done").build().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
        assertEquals(3, told.get(0).getIntExtra("position", -1));
    }
}
