/*
 * Logs in, shows the linked-organizations dialog from the component API, then reads the dialog's
 * views by id to check its title, one row per organization, each row's error text and indicator, a
 * logo that loads later, and that the positive button closes it. A second test builds the error
 * banner on its own and records the listener callbacks in order. Before any dialog state is read,
 * the main looper is idled so that queued fragment transactions and dismissals have run.
 */
package com.brivitra.patientengagement.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.utilities.Session;

import static org.robolectric.Shadows.shadowOf;

/** The linked organizations' popup (Happy Together) as the app's component API makes it, and the H2G error banner. */
@RunWith(RobolectricTestRunner.class)
public class H2GDataSourceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses through the app's shared Gson, so field names such as OrganizationID and LinkStatus
     * map as they do in server responses. Malformed JSON throws here, not inside the dialog.
     */
    private static PEOrganizationInfo org(String json) {
        return GsonUtil.getGson().fromJson(json, PEOrganizationInfo.class);
    }

    @Test
    public void popupListsEachOrganizationWithItsProblemAndLogo() throws Exception {
        // Clears any session left by an earlier test, so the login starts empty.
        Session.clearValues();
        FragmentActivity home = (FragmentActivity) Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        // List.of alone is immutable, so it is copied into an ArrayList. The first logo URL uses
        // the same server the login used, so the image request is served locally.
        List<PEOrganizationInfo> orgs = new ArrayList<>(List.of(
                org("{\"OrganizationID\":\"CC\",\"OrganizationName\":\"Care Compass Clinic\",\"LinkStatus\":7,\"LogoUrl\":\""
                        + Portal.server.url() + "/org/BCH/images/CARECOMPASS.png\"}"),
                org("{\"OrganizationID\":\"OLD\",\"OrganizationName\":\"Old Clinic\",\"LinkStatus\":1000}")));
        // Shown with a null tag through the home activity's fragment manager. The dialog exists
        // only after the main looper runs that transaction.
        ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class)
                .createDataSourceDialog(orgs, "Your linked records", true).show(home.getSupportFragmentManager(), null);
        // Runs the queued show transaction, so getLatestDialog returns this dialog and not an
        // older one.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your linked records", ((TextView) dialog.findViewById(R.id.wp_community_datasource_title)).getText().toString());
        ViewGroup list = dialog.findViewById(R.id.wp_community_datasource_listroot);
        // Two organizations give two rows, in input order. Each row's text is an error string
        // formatted with the organization's name. The test expects status 7 to give the generic
        // connection error and status 1000 the inactive-account error.
        assertEquals(2, list.getChildCount());
        assertEquals(context.getString(R.string.wp_community_generic_connection_error, "Care Compass Clinic"), name(list, 0));
        assertEquals(context.getString(R.string.wp_community_inactive_account_error, "Old Clinic"), name(list, 1));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.wp_community_datasource_error_indicator).getVisibility());
        ImageView logo = list.getChildAt(0).findViewById(R.id.wp_community_datasource_logo);
        // The logo loads asynchronously. await polls until the ImageView holds a
        // CircularBitmapDrawable, and a null result means it never arrived.
        assertNotNull(Portal.await(() -> logo.getDrawable() instanceof CircularBitmapDrawable ? logo.getDrawable() : null));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissal goes through the main looper, so the looper is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads the name text of row i. If the row is missing, getChildAt returns null and this
     * throws.
     */
    private static String name(ViewGroup list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.wp_community_datasource_name)).getText().toString();
    }

    @Test
    public void errorBannerReportsTapAndDismiss() {
        // Built in code with a null attribute set rather than inflated from a layout.
        H2GErrorBannerView banner = new H2GErrorBannerView(context, null);
        // Records callbacks in call order, so the final assertion checks both which ones fired and
        // in what order.
        List<String> heard = new ArrayList<>();
        banner.setListener(new H2GErrorBannerView.IH2GErrorBannerListener() {
            @Override public void onBannerTapped() { heard.add("tapped"); }
            @Override public void onDismissClicked() { heard.add("dismissed"); }
        });
        banner.setBannerText("Some records could not be loaded");
        assertEquals("Some records could not be loaded", ((TextView) banner.findViewById(R.id.wp_banner_text)).getText().toString());
        banner.findViewById(R.id.wp_dismiss_button).performClick();
        ((ViewGroup) banner).getChildAt(0).performClick();
        // The dismiss button and the banner's first child each reach a different callback, and
        // each click fires exactly once.
        assertEquals(List.of("dismissed", "tapped"), heard);
    }
}
