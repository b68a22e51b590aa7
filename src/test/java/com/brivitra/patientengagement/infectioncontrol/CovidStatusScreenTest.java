/*
 * Opens the COVID-19 status screen from the home list the way a user would, then checks its texts
 * and where each link leads. openCovidStatus logs in and waits for the COVID-19 entry to appear in
 * the list. It can swap in a session ticket the server does not know, so the status load fails. It
 * then taps the entry, checks that the intent names CovidStatusFragment, starts that activity and
 * waits until the flattened screen text contains waitFor. tap clicks a view and returns the next
 * intent the activity started. Screen text is read through InfectionControlTest.texts and find,
 * which join shown texts with "|".
 */
package com.brivitra.patientengagement.infectioncontrol;

import static com.brivitra.patientengagement.infectioncontrol.InfectionControlTest.find;
import static com.brivitra.patientengagement.infectioncontrol.InfectionControlTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.WalletExportOnboardingHostFragment;
import com.brivitra.patientengagement.pdfviewer.ShadowPdfRenderer;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.Session;

/** The COVID-19 status screen opened from home: the patient's status as the stand-in works it out, and its links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfRenderer.class)
public class CovidStatusScreenTest {
    /**
     * Intent extra holding the class name of the fragment a ComponentActivity intent carries; each
     * test compares this value to the fragment it expects.
     */
    private static final String FRAGMENT_CLASS = "epic.mychart.android.library.components.ComponentActivity#fragmentClass";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Logs in as arivera and taps COVID-19 on home; expired: the session ticket the server no longer knows. */
    private Activity openCovidStatus(boolean expired, String waitFor) throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(app, "arivera", "Blue-Kite-42");
        // Takes the first child of the content view as the home list; the cast fails if the home
        // layout puts anything else there.
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Polls because the list can fill after login returns: the lambda yields null until an
        // item equals "COVID-19", then yields that item's position.
        int position = Portal.await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if ("COVID-19".equals(list.getItemAtPosition(i))) {
                    return i;
                }
            }
            return null;
        });
        // Swaps the ticket only after home has loaded, so only the status request that follows the
        // tap carries the unknown ticket.
        if (expired) {
            Session.getSessionTicket().updateTicket("expired");
        }
        list.performItemClick(null, position, 0);
        Intent intent = Portal.await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(CovidStatusFragment.class.getName(), intent.getStringExtra(FRAGMENT_CLASS));
        Activity status = Portal.start(intent);
        // Waiting on waitFor lets one helper serve both cases: a text that appears only once the
        // status has loaded, or the error text.
        Portal.await(() -> texts(status.findViewById(android.R.id.content)).contains(waitFor) ? status : null);
        return status;
    }

    private Activity openCovidStatus() throws Exception {
        return openCovidStatus(false, "SARS-CoV-2 PCR");
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the queue, so each call to tap
     * returns the intent its own click started.
     */
    private static Intent tap(Activity activity, View view) throws InterruptedException {
        view.performClick();
        return Portal.await(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void covidOnHomeShowsTheVaccineTestAndScreeningStatus() throws Exception {
        Activity status = openCovidStatus();
        String shown = texts(status.findViewById(android.R.id.content));
        assertEquals("COVID-19", String.valueOf(status.getTitle()));
        // The title text comes first among the shown texts, so the flattened string must begin
        // with it and a separator.
        assertTrue(shown, shown.startsWith("COVID-19|"));
        assertTrue(shown, shown.contains(app.getString(R.string.wp_infection_control_vaccine_status_completed)));
        assertTrue(shown, shown.contains("SARS-CoV-2 PCR: Not detected"));
        // the status is a header on the white screen: not white itself
        assertNotEquals(Color.WHITE, ((TextView) find(status.findViewById(android.R.id.content), "SARS-CoV-2 PCR: Not detected")).getCurrentTextColor());
        assertTrue(shown, shown.contains("Tested at BCH on Nov 28, 2026"));
        assertTrue(shown, shown.contains("5 hours ago") && shown.contains("No symptoms reported"));
    }

    @Test
    public void tappingTheTestResultOpensItsDetail() throws Exception {
        Activity status = openCovidStatus();
        // The full test details link opens a separate activity instead of a fragment intent, so
        // the test checks the component class.
        Intent detail = tap(status, status.findViewById(R.id.wp_covid_status_view_full_test_details_link));
        assertEquals(TestResultDetailActivity.class.getName(), detail.getComponent().getClassName());
        View result = Portal.start(detail).findViewById(android.R.id.content);
        Portal.await(() -> texts(result).contains("Not detected") ? result : null);
        // The detail screen must show the test name, date, organization, result state and the
        // result row, in this order.
        assertTrue(texts(result), texts(result).startsWith("SARS-CoV-2 PCR|Nov 28, 2026|BCH|Final result|Results|SARS-CoV-2 PCR|Not detected|"));
    }

    @Test
    public void testResultsAndScreeningLinksOpenTheirPages() throws Exception {
        Activity status = openCovidStatus();
        // The test results link is found by its label text, not by its id.
        Intent results = tap(status, find(status.findViewById(android.R.id.content), app.getString(R.string.wp_infection_control_covid_status_test_results)));
        assertEquals(MyChartWebViewFragment.class.getName(), results.getStringExtra(FRAGMENT_CLASS));
        Intent answers = tap(status, status.findViewById(R.id.wp_covid_status_view_screening_link));
        assertEquals(MyChartWebViewFragment.class.getName(), answers.getStringExtra(FRAGMENT_CLASS));
        // The status shows a single past screening, and tapping that row opens a web view.
        ViewGroup pastScreenings = status.findViewById(R.id.wp_covid_status_hx_screenings_list);
        assertEquals(1, pastScreenings.getChildCount());
        assertEquals(MyChartWebViewFragment.class.getName(), tap(status, pastScreenings.getChildAt(0)).getStringExtra(FRAGMENT_CLASS));
    }

    @Test
    public void healthWalletLeadsThroughItsIntroToTheRecordChoice() throws Exception {
        Activity status = openCovidStatus();
        Intent wallet = tap(status, find(status.findViewById(android.R.id.content), app.getString(R.string.wp_infection_control_wallet_export_title)));
        assertEquals(WalletExportOnboardingHostFragment.class.getName(), wallet.getStringExtra(FRAGMENT_CLASS));
        Activity onboarding = Portal.start(wallet);
        View root = onboarding.findViewById(android.R.id.content);
        assertTrue(texts(root), texts(root).contains(app.getString(R.string.wp_infection_control_wallet_export_description)));
        // Takes the next button's label from the core module's resources, because the onboarding
        // pages come from there.
        find(root, app.getString(com.brivitra.patientengagement.core.R.string.wp_core_onboarding_next)).performClick();
        // Polls until the vaccinations card is laid out and shown, which happens only after the
        // onboarding page has moved on.
        View choice = Portal.await(() -> {
            View card = onboarding.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_card);
            return card != null && card.isShown() ? card : null;
        });
        assertTrue(choice != null);
        assertTrue(onboarding.findViewById(R.id.covid_onboarding_wallet_selection_test_results_card).isShown());
    }

    @Test
    public void vaccineRecordOpensInThePdfViewer() throws Exception {
        Activity status = openCovidStatus();
        Intent pdf = tap(status, find(status.findViewById(android.R.id.content), app.getString(R.string.wp_infection_control_covid_status_vaccine_record)));
        assertEquals(PdfFragment.class.getName(), pdf.getStringExtra(FRAGMENT_CLASS));
        Activity viewer = Portal.start(pdf);
        // The first child of the PDF view holds the rendered pages; rendering goes through
        // ShadowPdfRenderer, which is configured on the class.
        ViewGroup pages = (ViewGroup) ((ViewGroup) viewer.findViewById(com.brivitra.patientengagement.pdfviewer.R.id.pdf_view)).getChildAt(0);
        Portal.await(() -> pages.getChildCount() > 0 ? pages : null);
        assertEquals(1, pages.getChildCount());
        assertEquals(app.getString(R.string.wp_infection_control_covid_status_vaccine_record), String.valueOf(viewer.getTitle()));
    }

    @Test
    public void statusThatFailsToLoadShowsTheError() throws Exception {
        String error = app.getString(R.string.wp_infection_control_prelogin_covid_general_loading_error);
        // Passing true swaps in the unknown ticket, and the error text is what the helper waits
        // for.
        Activity status = openCovidStatus(true, error);
        String shown = texts(status.findViewById(android.R.id.content));
        // The error must come right after the title, with no status texts before it.
        assertTrue(shown, shown.startsWith("COVID-19|" + error));
        assertTrue(shown, !shown.contains(app.getString(R.string.wp_infection_control_vaccine_status_completed)));
    }
}
