/*
 * Drives a portal web view's photo path from the file chooser through the camera disclosure to the
 * permission request, using Robolectric shadows to read the newest dialog and the last requested
 * permission. Each test clears the session and logs in again through the Portal helpers. takePhoto
 * opens the chooser and picks the take-photo entry, and disclosure checks that the newest dialog
 * is the camera disclosure and that nothing has been asked yet. The main looper is idled after
 * each action so that posted dialog and permission work has run before the asserts.
 */
package com.brivitra.patientengagement.core.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.utilities.Session;

/**
 * A web page's "take a photo" in the app's web view: the camera's prominent disclosure comes before the permission
 * request; skipping asks nothing (and it is disclosed again next time), agreeing asks for the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ProminentDisclosureTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test so that disclosure can check this activity's permission requests.
     */
    private Activity page;

    @Test
    public void disclosureComesFirstSkippingAsksNothingAgreeingAsksForTheCamera() throws Exception {
        // Clears stored session values so each test starts from a clean session.
        Session.clearValues();
        page = Portal.start(Portal.openFeature(Portal.loginToHome(context, "arivera", "Blue-Kite-42"), "Visitor guide"));
        WebView webView = Portal.loadedWebView(page);

        takePhoto(webView);
        // The negative button is the skip choice.
        disclosure().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getLastRequestedPermission());

        takePhoto(webView); // skipped, so disclosed again
        disclosure().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing leads to a request for exactly one permission, the camera.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(page).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void turningTheDeviceKeepsTheDisclosure() throws Exception {
        Session.clearValues();
        Intent intent = Portal.openFeature(Portal.loginToHome(context, "arivera", "Blue-Kite-42"), "Visitor guide");
        // Built through an ActivityController rather than Portal.start so the test can later
        // recreate it; the activity class comes from the intent's target component.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        page = screen.get();
        takePhoto(Portal.loadedWebView(page));
        // made again with its saved state, as Android does when the device turns
        page = screen.recreate().get();
        // Lets the restored fragment show its dialog again before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = disclosure();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored dialog's skip button still closes it.
        assertFalse(dialog.isShowing());
    }

    private void takePhoto(WebView webView) {
        // Calls the web view's chrome client directly, as a page's file input would, asking for
        // images with capture off; the value callback ignores the result.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> { }, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public android.content.Intent createIntent() { return null; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is the latest dialog, a list of choices, and the take-photo item is found by
        // its label rather than by its position.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (context.getString(R.string.wp_core_filechooser_take_photo).equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog disclosure() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Matches the message against the first 15 characters of the camera disclosure text
        // formatted with an empty argument; the assert shows the actual message on failure.
        assertTrue(message, message.startsWith(context.getString(R.string.wp_permissions_prominent_disclosures_camera, "").substring(0, 15)));
        assertNull(shadowOf(page).getLastRequestedPermission()); // nothing asked before the disclosure is answered
        return dialog;
    }
}
