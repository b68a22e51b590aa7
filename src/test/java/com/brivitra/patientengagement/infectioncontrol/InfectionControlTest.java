/*
 * Tests the COVID-19 status model and the screens under the status page directly, without going
 * through home. patient logs in and builds a PatientContext for one of the account's patients.
 * load waits for CovidStatusViewModel to deliver that patient's status. The screens are then
 * started with ComponentActivity.makeIntent around the fragment under test. The static helpers
 * texts and find walk view trees, and CovidStatusScreenTest imports them as well.
 */
package com.brivitra.patientengagement.infectioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidBottomSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidWalletSelectionFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.WalletExportOnboardingFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.InfectionControlStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusStrings;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities.HealthCardType;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.Session;

/** The patient's COVID-19 status from the portal stand-in after login, its banners and the wallet export. */
@RunWith(RobolectricTestRunner.class)
public class InfectionControlTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Flattens a view tree into one string. A TextView adds its text only when it is shown and an
     * empty string otherwise; a group joins its children's results with "|". Any other view adds
     * "". For example, a group holding "A", a hidden text and "B" gives "A||B", and a nested group
     * adds its own separators.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText().toString() : "";
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join("|", out);
    }

    /**
     * Depth-first search that visits a view before its children. It returns the first TextView,
     * including Buttons, whose text matches character for character, whether or not it is shown.
     * It returns null when no view matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in and returns the context of the account's patient at the index. */
    private static PatientContext patient(int index) throws Exception {
        // Clearing the session first makes each call start from a fresh login.
        Session.clearValues();
        Portal.loginToHome(RuntimeEnvironment.getApplication(), "arivera", "Blue-Kite-42");
        // The index selects among the account's patient accesses; the tests use 0 and 1, which
        // give different statuses.
        return ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(), Session.getPatientAccess(index));
    }

    private static InfectionControlStatus load(PatientContext patient) throws InterruptedException {
        // The method reference calls getStatus once, then Portal.await polls that LiveData's
        // getValue until it is no longer null.
        return Portal.await(new CovidStatusViewModel().getStatus(patient)::getValue);
    }

    private Activity walletSelection(PatientContext patient, InfectionControlStatus status) throws Exception {
        Set<HealthCardType> types = Set.of(HealthCardType.VACCINE, HealthCardType.TEST_RESULT);
        // The same organization info is passed for both organization parameters, together with the
        // status that was just loaded.
        return Portal.start(ComponentActivity.makeIntent(app, CovidWalletSelectionFragment.newInstance(patient, false, true,
                new HashSet<>(types), status.getOrganizationInfo(), status.getOrganizationInfo(), status)));
    }

    @Test
    public void statusAfterLoginShowsVaccineTestingAndScreening() throws Exception {
        PatientContext patient = patient(0);
        InfectionControlStatus status = load(patient);
        assertEquals(CovidVaccineStatus.Completed, status.getVaccineStatus());
        assertEquals(app.getString(R.string.wp_infection_control_vaccine_status_completed),
                CovidStatusStrings.getVaccineStatusText(app, status.getVaccineStatus(), status.getVaccineDosesAdministered(), true));

        // Hosts the bottom sheet fragment in a ComponentActivity so its layout can be read like
        // any other screen.
        Activity sheet = Portal.start(ComponentActivity.makeIntent(app, CovidBottomSheetFragment.newInstance(status, patient, true)));
        String shown = texts(sheet.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("SARS-CoV-2 PCR: Not detected"));
        assertTrue(shown, shown.contains("Tested at BCH on Nov 28, 2026"));
        assertTrue(shown, shown.contains("5 hours ago"));
        assertTrue(shown, shown.contains("No symptoms reported"));
    }

    @Test
    public void statusTheServerDoesNotHaveShowsTheUnavailableBanner() throws Exception {
        // The second patient access has no status on the server, so the vaccinations side of the
        // wallet selection must show the unsupported banner.
        PatientContext patient = patient(1);
        InfectionControlStatus status = load(patient);
        Activity selection = walletSelection(patient, status);
        String shown = texts(selection.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_unavailable_banner));
        assertTrue(shown, shown.contains(app.getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title)));
        // Only the vaccinations banner may appear; the test results banner stays hidden.
        assertFalse(selection.findViewById(R.id.covid_onboarding_wallet_selection_test_results_unavailable_banner).isShown());
    }

    @Test
    public void walletExportSharesTheChosenRecords() throws Exception {
        PatientContext patient = patient(0);
        Activity selection = walletSelection(patient, load(patient));
        View root = selection.findViewById(android.R.id.content);
        View export = find(root, app.getString(R.string.wp_infection_control_wallet_export_selection_export_button));
        // Both cards start selected, so these two clicks clear both, and export with nothing
        // chosen must show the toast.
        selection.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_card).performClick();
        selection.findViewById(R.id.covid_onboarding_wallet_selection_test_results_card).performClick();
        export.performClick();
        assertEquals(app.getString(R.string.wp_infection_control_wallet_export_selection_no_options_selected), ShadowToast.getTextOfLatestToast());

        // Selecting only vaccinations again means the exported card must hold immunizations and no
        // observations.
        selection.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_card).performClick();
        export.performClick();
        Intent chooser = Portal.await(() -> shadowOf(selection).getNextStartedActivity());
        // The chooser wraps the real send intent in EXTRA_INTENT, as Intent.createChooser does.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/smart-health-card", send.getType());
        // Reads the shared stream back through the content resolver; try-with-resources closes it.
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            String card = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(card, card.contains("\"Immunization\"") && card.contains("Alex Rivera"));
            assertFalse(card, card.contains("Observation"));
        }
    }

    @Test
    public void walletExportIntroPageDescribesTheHealthWallet() throws Exception {
        Activity intro = Portal.start(ComponentActivity.makeIntent(app, WalletExportOnboardingFragment.newInstance(patient(0), false, false)));
        String shown = texts(intro.findViewById(android.R.id.content));
        // The "|" between title and description means they are adjacent shown texts in the same
        // group.
        assertTrue(shown, shown.contains("Health wallet|Add your COVID-19 records to a health wallet."));
    }

    @Test
    public void statusTextsFollowTheStatus() {
        // Checks the status strings without any login; Unknown and Hidden vaccine statuses must
        // give null.
        assertEquals("No recent COVID-19 test", CovidStatusStrings.getTestingStatusText(app, CovidTestingStatus.NotDetected, true));
        assertEquals("COVID-19 test: " + app.getString(R.string.wp_infection_control_test_status_pending),
                CovidStatusStrings.getTestingStatusText(app, CovidTestingStatus.Pending, true));
        assertEquals("1 COVID-19 vaccine dose received", CovidStatusStrings.getVaccineStatusText(app, CovidVaccineStatus.InProgress, 1, true));
        assertNull(CovidStatusStrings.getVaccineStatusText(app, CovidVaccineStatus.Unknown, 0, false));
        assertNull(CovidStatusStrings.getVaccineStatusText(app, CovidVaccineStatus.Hidden, 0, true));
    }
}
