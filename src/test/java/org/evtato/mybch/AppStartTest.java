/*
 * Starts the app from the package manager's launch intent and checks that the launcher activity's
 * next started activity is the login screen. It then starts the login screen and prints its
 * visible texts; only the hand-off is asserted. The start and visibleTexts helpers are
 * package-private.
 */
package org.evtato.mybch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.utilities.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's start: the manifest's launcher activity hands over to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherHandsOverToLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Session.clearValues(); // the session is process-wide: start logged out
        // The manifest's launcher entry resolves to the splash activity that is started next.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch);
        // The splash screen starts login during its setup or the looper idle that follows.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.brivitra.patientengagement.authentication.login.activities.LoginActivity",
                next.getComponent().getClassName());
        Activity login = start(next);
        // The printed screen text is for reading the test output; nothing checks it.
        System.out.println("Reached: " + login.getClass().getName());
        for (String text : visibleTexts(login.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns nothing for a view that is not shown, so hidden subtrees are skipped entirely. Empty
     * TextViews are left out, and the texts come back in depth-first order.
     */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
