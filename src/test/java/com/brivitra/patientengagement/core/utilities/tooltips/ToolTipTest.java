/*
 * Shows the tool tip chooser over the button sandbox activity. It checks, through the
 * hosting-application interface, that choosing the first entry turns the web session tool on.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

/** The tool tip chooser turns the web session tool on as the app reads it (ToolTipPreferenceTest: shown on web pages). */
@RunWith(RobolectricTestRunner.class)
public class ToolTipTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void turnOff() {
        // Runs even when the test fails, so later tests start with tool tip 0 off.
        ToolTipManager.setToolTipEnabled(0, false);
    }

    @Test
    public void chooserTurnsTheWebSessionToolOnAsTheAppReadsIt() throws Exception {
        Session.clearValues();
        // Started directly, without a login, to give the dialog fragment an activity and fragment
        // manager.
        FragmentActivity activity = (FragmentActivity) Portal.start(BaseFeatureType.BUTTON_SANDBOX.getComponentIntent(context, null));
        // The component API under this key is cast to the hosting-application interface. The cast
        // throws ClassCastException if the registered object does not implement it.
        IAuthenticationComponentHostingApplication app = (IAuthenticationComponentHostingApplication) ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        ToolTipSelectorFragment.newInstance().show(activity.getSupportFragmentManager(), null);
        // Runs the dialog fragment's show transaction, so the AlertDialog exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first row is the web session entry, and the tool starts off, so the click below is
        // what turns it on.
        assertEquals("Web Session Manager", chooser.getListView().getItemAtPosition(0));
        assertFalse(app.isWebSessionToolOn());
        // Simulates a tap on position 0 with id 0, the first row.
        chooser.getListView().performItemClick(chooser.getListView().getChildAt(0), 0, 0);
        assertTrue(app.isWebSessionToolOn());
    }
}
