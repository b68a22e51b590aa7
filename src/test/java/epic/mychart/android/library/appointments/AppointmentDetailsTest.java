/*
 * Drives the appointment screens end to end: logs in to the test server, opens screens from home
 * and reads them by walking their child views. shown waits until the first fragment's root has a
 * non-empty first child ViewGroup, which holds the list rows or the detail sections. all picks out
 * sections by class and text reads a TextView child by index, so the checks depend on the order of
 * children inside each section view. The next activity is followed by taking the intent the shadow
 * recorded and starting it through Portal. get fetches a page over HTTP, as a WebView would, to
 * check where links lead.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.TelehealthVisitModeBannerView;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.utilities.Session;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portalserver.ArrivalEndpoints;

/**
 * Appointments from home: the list, a visit's details built from its sections (shown again once eCheck-In is finished),
 * and a visit opened by its encrypted CSN, whose video starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentDetailsTest {
    /**
     * The application context, used to go online, to log in and to read string resources for the
     * assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void logIn() throws Exception {
        Portal.goOnline(context);
        Session.clearValues();
        home = Portal.loginToHome(context, "jlee", "Green-Lamp-17");
    }

    /** The sections (or list rows) the appointments screen shows once loaded. */
    private static ViewGroup shown(Activity screen) throws InterruptedException {
        // The lambda returns null while the fragment has no view or its container is still empty,
        // so the wait lasts until rows or sections have loaded.
        return Portal.await(() -> {
            View page = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0).getView();
            ViewGroup sections = page == null ? null : (ViewGroup) ((ViewGroup) page).getChildAt(0);
            return sections != null && sections.getChildCount() > 0 ? sections : null;
        });
    }

    /** Home's Appointments, then the visit of that title in the list: its details screen. */
    private Activity openVisit(String visitType) throws Exception {
        // openVisit finds the visit by the text of each row's first child. A matching row is
        // clicked, and the activity that click starts is the details screen.
        Activity appointments = Portal.start(Portal.openFeature(home, "Appointments"));
        ViewGroup rows = shown(appointments);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (visitType.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                row.performClick();
            }
        }
        return Portal.start(shadowOf(appointments).getNextStartedActivity());
    }

    /**
     * Looks only at direct children and keeps their order, so get(0) is the first matching section
     * on screen.
     */
    private static <T extends View> List<T> all(ViewGroup sections, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (type.isInstance(sections.getChildAt(i))) {
                found.add(type.cast(sections.getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Reads the child at that index, which must be a TextView.
     */
    private static String text(ViewGroup section, int child) {
        return ((TextView) section.getChildAt(child)).getText().toString();
    }

    /** The page at the URL, as a WebView gets it. */
    private static String get(String url) throws IOException {
        // Reads the whole response as UTF-8; try-with-resources closes the stream.
        try (InputStream in = URI.create(url).toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aVisitOpensItsDetailsAndFinishingECheckInLeadsToItsRemainingSteps() throws Exception {
        Activity details = openVisit("Sports physical");
        ViewGroup sections = shown(details);
        assertEquals("Sports physical", text(all(sections, FutureDetailsHeaderView.class).get(0), 0));
        // Only checks that the time text is not empty; its value is not fixed.
        assertTrue(text(all(sections, TimeAndWaitListView.class).get(0), 0).length() > 0);
        ProviderDepartmentView place = all(sections, ProviderDepartmentView.class).get(0);
        // In this view child 0 is the provider and child 1 is the department.
        assertEquals("Lexington Allergy clinician", text(place, 0));
        assertEquals("Lexington Allergy", text(place, 1));
        assertEquals(0, all(sections, CancelledIndicatorView.class).size());

        // Get Ready: eCheck-In and the visit's questionnaire, which opens the questionnaires
        ViewGroup getReady = (ViewGroup) all(sections, GetReadySectionView.class).get(0).getChildAt(1);
        assertEquals(EcheckinDetailView.class, getReady.getChildAt(0).getClass());
        QuestionnairesSectionView questionnaires = (QuestionnairesSectionView) getReady.getChildAt(1);
        assertEquals("Health history", text(questionnaires, 1));
        questionnaires.performClick();
        // Clicking the questionnaires row starts the web questionnaires activity, which the shadow
        // records as the next started intent.
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(WebAppointmentQuestionnairesActivity.class.getName(), opened.getComponent().getClassName());

        // the eCheck-In banner starts eCheck-In for the visit; when it completes, the visit's additional steps follow
        BannerView banner = all(sections, BannerView.class).get(0);
        ((Button) banner.getChildAt(2)).performClick();
        Intent checkIn = shadowOf(details).getNextStartedActivity();
        assertEquals(WebCheckInOnlineActivity.class.getName(), checkIn.getComponent().getClassName());
        // The extra carries the visit's CSN, 4006, under the check-in activity's key.
        assertEquals("4006", checkIn.getStringExtra("epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey"));
        // Sending RESULT_OK back to the details screen stands for a finished eCheck-In. In
        // response it starts the post-check-in activity for the same CSN.
        shadowOf(details).receiveResult(checkIn, Activity.RESULT_OK, null);
        Intent post = shadowOf(details).getNextStartedActivity();
        assertEquals(WebPostCheckInOnlineActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("4006", post.getStringExtra("epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptcsnkey"));
    }

    @Test
    public void finishedECheckInIsShownOnceItsPageCloses() throws Exception {
        Activity details = openVisit("Check-up");
        ViewGroup sections = shown(details);
        ((Button) all(sections, BannerView.class).get(0).getChildAt(2)).performClick();
        // Built with an ActivityController rather than Portal.start, so the test can later take
        // the page through pause, stop and destroy itself.
        ActivityController<WebCheckInOnlineActivity> checkIn = Robolectric.buildActivity(WebCheckInOnlineActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        // the WebView's part: it gets the page and follows its finish link, which the app takes as the workflow's end
        WebView page = Portal.loadedWebView(checkIn.get());
        // Takes the first href in the loaded page's HTML; that is the finish link.
        Matcher finish = Pattern.compile("href=\"([^\"]+)\"").matcher(get(shadowOf(page).getLastLoadedUrl()));
        assertTrue(finish.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the link is used.
        String link = finish.group(1).replace("&amp;", "&");
        // false means the app lets the WebView load the link. The test then fetches it with get,
        // so the server records the finish as the WebView's request would.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        get(link);
        // Closing the check-in page lets the details screen read the visit again.
        checkIn.pause().stop().destroy();
        // the details read the visit again: eCheck-In is done, so its banner is gone
        assertNotNull(Portal.await(() -> all(sections, BannerView.class).isEmpty() ? sections : null));
    }

    @Test
    public void aCancelledVisitShowsTheCancelledIndicatorAndNoECheckIn() throws Exception {
        // A canceled visit shows the Canceled indicator and no banner or Get Ready section, but
        // keeps its header.
        ViewGroup sections = shown(openVisit("Physical therapy"));
        assertEquals("Canceled", text(all(sections, CancelledIndicatorView.class).get(0), 0));
        assertEquals(0, all(sections, BannerView.class).size());
        assertEquals(0, all(sections, GetReadySectionView.class).size());
        assertEquals("Physical therapy", text(all(sections, FutureDetailsHeaderView.class).get(0), 0));
    }

    @Test
    public void anEncryptedCsnOpensThatVisitOnly() throws Exception {
        // eCheck-In of a visit whose page hands on to the E-Visit of another visit by its encrypted CSN
        Activity details = openVisit("Sports physical");
        ((Button) all(shown(details), BannerView.class).get(0).getChildAt(2)).performClick();
        Activity checkIn = Portal.start(shadowOf(details).getNextStartedActivity());
        WebView page = Portal.loadedWebView(checkIn);
        // The server encrypts CSN 4004, a different visit from the one being checked in.
        String encrypted = Portal.server.area(ArrivalEndpoints.class).encryptedCsn("4004");
        // The current page URL is rebuilt with its query replaced by isEVisit=1 and the encrypted
        // csn. The client treats it as a request to open that visit.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Uri.parse(shadowOf(page).getLastLoadedUrl()).buildUpon()
                .clearQuery().appendQueryParameter("isEVisit", "1").appendQueryParameter("csn", encrypted).build().toString());
        Activity visit = Portal.start(shadowOf(checkIn).getNextStartedActivity());
        ViewGroup sections = shown(visit);
        List<FutureDetailsHeaderView> headers = all(sections, FutureDetailsHeaderView.class);
        // Exactly one header, so only the visit named by the encrypted CSN is shown.
        assertEquals(1, headers.size());
        assertEquals("Video visit", text(headers.get(0), 0));
        assertEquals("Longwood Cardiology", text(all(sections, ProviderDepartmentView.class).get(0), 1));
        assertEquals(context.getString(R.string.wp_future_appointment_visit_mode_video), text(all(sections, TelehealthVisitModeBannerView.class).get(0), 0));
        // joinable now: starting the video opens the visit's link, which goes to the browser once agreed: the stand-in's
        // page of that visit for its patient
        Button startVideo = (Button) all(sections, VideoVisitBannerView.class).get(0).getChildAt(0);
        // The button title comes from the library's resources, so the check holds for any locale's
        // strings.
        assertEquals(context.getString(R.string.wp_future_appointment_start_video_button_title), startVideo.getText().toString());
        startVideo.performClick();
        Intent video = shadowOf(visit).getNextStartedActivity();
        assertEquals(TitledWebViewActivity.class.getName(), video.getComponent().getClassName());
        Activity videoScreen = Portal.start(video);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by that click, so the browser intent has
        // been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Uri link = shadowOf(videoScreen).getNextStartedActivity().getData();
        // The link carries the decrypted CSN 4004, not the encrypted value.
        assertEquals("4004", link.getQueryParameter("csn"));
        assertTrue(get(link.toString()).contains("<h1>VideoVisit</h1><p>Jordan</p>"));
    }
}
