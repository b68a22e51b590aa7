/*
 * Tests the COVID-19 status widget on the login page, which is fed by a restricted access token.
 * Before each test the session and the current restricted access session are cleared; after each
 * test the token is removed from the device. statusAfterLogin logs in and creates a token through
 * the authentication component API, waiting for its listener. It then logs out, starts the app at
 * the login page and waits for the widget. The last test saves a token the server never issued and
 * expects the error to be shown and the token to be gone.
 */
package com.brivitra.patientengagement.infectioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenStore;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.views.PreloginCovidStatusWidget;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.evtato.mybch.Portal;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.utilities.Session;

/** The COVID-19 status on the login page, through the restricted access token the app gets after login. */
@RunWith(RobolectricTestRunner.class)
public class PreloginCovidStatusTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Authentication component API, looked up once per test instance, used for clearing, creating
     * and removing tokens.
     */
    private final IAuthenticationComponentAPI auth = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

    @Before
    public void startLoggedOut() {
        Session.clearValues();
        // Clears the in-memory restricted access session so that one left by an earlier test does
        // not feed the widget.
        auth.clearCurrentRestrictedAccessSession();
    }

    /** The token is kept in the first Application's preferences, shared by the JVM's later tests. */
    @After
    public void dropToken() {
        auth.removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType.PreloginCovidStatus);
    }

    /**
     * Looks the id up by name at runtime and returns the text only while it is shown, so null
     * means the view is hidden.
     */
    private static String shown(View root, String idName) {
        TextView text = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
        return text.isShown() ? text.getText().toString() : null;
    }

    /** Waits for the login page's COVID-19 status widget to finish loading (its status or its error). */
    private static PreloginCovidStatusWidget widget(Activity login) throws Exception {
        return Portal.await(() -> {
            PreloginCovidStatusWidget w = Portal.find(login.getWindow().getDecorView(), PreloginCovidStatusWidget.class);
            // The widget counts as loaded once either its status text or its error text is
            // visible.
            return w != null && (shown(w, "wp_prelogin_covid_status_text") != null || shown(w, "wp_prelogin_covid_status_errortext") != null) ? w : null;
        });
    }

    /** Logs in as arivera, gets the token for the login page's COVID-19 status and logs out: the app's start shows the status. */
    private PreloginCovidStatusWidget statusAfterLogin() throws Exception {
        Activity home = Portal.loginToHome(app, "arivera", "Blue-Kite-42");
        // Stays null until a listener runs; a failure also sets a value, so the wait ends and the
        // assertion below reports the error message.
        AtomicReference<String> done = new AtomicReference<>();
        auth.createRestrictedAccessToken(home, ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(),
                Session.getCurrentPatientAccess()), RestrictedAccessTokenType.PreloginCovidStatus, Session.getPatientUsername(),
                new IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener() {
                    @Override
                    public void onSuccess() {
                        done.set("ok");
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        done.set("failed " + errorMessage);
                    }
                });
        assertEquals("ok", Portal.await(done::get));
        // Logging out leaves the token on the device, which is what lets the login page show the
        // status.
        WPAPIAuthentication.logout(home);
        return widget(Portal.startAppToLogin(app));
    }

    @Test
    public void afterLoginTheTokenShowsTheStatusOnTheLoginPage() throws Exception {
        PreloginCovidStatusWidget widget = statusAfterLogin();
        assertEquals("COVID-19 status for Alex Rivera", shown(widget, "wp_prelogin_covid_name_text"));
        assertEquals("COVID-19 vaccination complete", shown(widget, "wp_prelogin_covid_status_text"));
        // the status names the organization its request went to
        InfectionControlStatus status = ((PreloginCovidStatusModel) widget.getLiveModel()).getCovidStatus();
        // The status must name the organization its request went to as its first organization
        // entry.
        assertEquals("BCH", status.getOrganizationInfoList().get(0).getOrganizationID());

        // the details sheet: no screen behind it takes the screenings' actions, so a past screening is no link
        ((ViewGroup) widget.findViewById(R.id.wp_prelogin_covid_show_details_button)).getChildAt(0).performClick();
        View sheet = Portal.await(() -> {
            // The details sheet is found by its fragment tag; the wait lasts until it has a view.
            Fragment details = ((FragmentActivity) widget.getContext()).getSupportFragmentManager().findFragmentByTag("covidBottomSheet");
            return details != null ? details.getView() : null;
        });
        ViewGroup pastScreenings = sheet.findViewById(R.id.wp_covid_status_hx_screenings_list);
        assertEquals(1, pastScreenings.getChildCount());
        // View.performClick returns false when no click listener is set, so a false result shows
        // that the row is not a link.
        assertFalse(pastScreenings.getChildAt(0).performClick());
    }

    @Test
    public void showBarcodesShowsTheQrCodeOfThePatientsHealthCard() throws Exception {
        PreloginCovidStatusWidget widget = statusAfterLogin();
        View button = widget.findViewById(widget.getResources().getIdentifier("wp_prelogin_covid_show_barcodes_button", "id", app.getPackageName()));
        ((ViewGroup) button).getChildAt(0).performClick();

        FragmentActivity login = (FragmentActivity) widget.getContext();
        // Polls until the barcode sheet exists and has a view, then takes the first ImageView
        // inside it.
        ImageView image = Portal.await(() -> {
            Fragment sheet = login.getSupportFragmentManager().findFragmentByTag("covidBarcodeBottomSheet");
            return sheet == null || sheet.getView() == null ? null : Portal.find(sheet.getView(), ImageView.class);
        });
        assertEquals("COVID-19 vaccinations", image.getContentDescription());
        // the stand-in drew the QR code of the patient's SMART Health Card of the vaccinations
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the bitmap into ARGB ints, one per pixel; a 300 by 300 bitmap, for example, fills
        // 90,000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Turns the pixels into luminance, binarizes them and decodes a QR code with ZXing; decode
        // throws if it finds no code, which fails the test.
        String card = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded card must hold the patient's name and vaccination date and no Observation
        // resource.
        assertTrue(card, card.contains("\"name\":\"Alex Rivera\"") && card.contains("\"occurrenceDateTime\":\"2026-02-07\"")
                && !card.contains("Observation"));
    }

    @Test
    public void aTokenTheServerRefusesShowsTheErrorAndIsDropped() throws Exception {
        // Points the app back at the default server so the saved token is sent there.
        Portal.pointAppAtServer(app);
        // Saves a token the server never issued, keyed to the test account and organization.
        RestrictedAccessTokenStore.saveToken(app, RestrictedAccessTokenType.PreloginCovidStatus, "never-issued", "arivera", "BCH");

        PreloginCovidStatusWidget widget = widget(Portal.openLoginPage(app, "BCH", new ArrayList<>()));
        assertEquals("Please log in with your username and password.", shown(widget, "wp_prelogin_covid_status_errortext"));
        // After the server refuses the token, the store must no longer hold a status token.
        assertFalse(RestrictedAccessTokenStore.hasToken(RestrictedAccessTokenType.PreloginCovidStatus, null));
    }
}
