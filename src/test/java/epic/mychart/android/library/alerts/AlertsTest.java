/*
 * Checks the display strings built from the server's alerts for the logged-in account and another
 * patient on it. Counts choose singular or plural wording, alerts about the other patient name
 * that patient, and an alert's details decide its wording, giving an empty string where they are
 * missing. alerts refreshes through PushAlertManager and waits for a non-empty list, and texts
 * maps each alert through getDisplayString. The last test goes through the WPAPIAlerts callback
 * for two patients at once and prefixes each text with its count.
 */
package epic.mychart.android.library.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.alerts.WPAPIAlerts;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

/** Alert texts as the app builds them from the server's alerts: plural by count, the proxy's name for other patients, details. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The alerts of the logged-in account's patient, as the app fetches them (PushAlertManager). */
    private List<BaseAlert> alerts(int patientIndex) throws InterruptedException {
        // Index 0 is the logged-in patient. Index 1 is used as another patient on the account,
        // whose name the expected texts contain.
        PatientAccess patient = Session.getPatientAccess(patientIndex);
        PushAlertManager.getInstance().refreshAlerts(context, patient);
        // getAlerts is read after refreshAlerts, and the supplier returns null while the list is
        // still empty.
        return Portal.await(() -> PushAlertManager.getInstance().getAlerts(patient).isEmpty() ? null : PushAlertManager.getInstance().getAlerts(patient));
    }

    private List<String> texts(List<BaseAlert> alerts) {
        List<String> texts = new ArrayList<>();
        for (BaseAlert alert : alerts) {
            texts.add(alert.getDisplayString(context));
        }
        return texts;
    }

    @Test
    public void patientTextsUsePluralOfCountAndProxyTextsNameThePatient() throws Exception {
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        List<String> alex = texts(alerts(0));
        // Only indexes 1 to 4 are compared, since subList's end is exclusive. The plural strings
        // are resolved from the same resources, so the check holds whatever those strings say.
        assertEquals(List.of("You have 3 tasks to do.", context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory, 1, "Flu shot", 1),
                "Your prescription refills are ready.", "You have 2 research study invitations."), alex.subList(1, 5));
        // research-study invitations never name the proxy
        assertEquals(List.of("Sam Rivera has 1 task to do.", "2 prescriptions for Sam Rivera are due for refill in 5 days.",
                "An earlier appointment offer for Sam Rivera has expired.", "1 change to the to-do list of Sam Rivera.",
                context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt, 3, "Sam Rivera", "Flu shot", 3),
                "You have 1 research study invitation."), texts(alerts(1)));
    }

    @Test
    public void detailsDecideTheTextAndMissingOnesHideIt() throws Exception {
        Session.clearValues();
        Portal.loginToHome(context, "jlee", "Green-Lamp-17");
        List<BaseAlert> jordan = alerts(0);
        // Indexes 2 to 9 are compared. The empty strings are alerts whose needed details are
        // missing, which display as no text.
        assertEquals(List.of("CBC from Dec 10, 2026 8:30 AM is ready (1 result).", "", "Amoxicillin is due for refill in 3 days.", "",
                "4 prescriptions are due for refill in 3 days.", "$20.00 is overdue on account A7 (1 statement).",
                "$20.00 is due on account A7 (2 statements).", ""), texts(jordan).subList(2, 10));
        assertTrue(jordan.get(10).shouldHide()); // an alert with no items
    }

    @Test
    public void hostAppGetsEachPatientsAlertsFromTheServer() throws Exception {
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        List<String> received = new ArrayList<>();
        List<IWPPatient> patients = List.of(Session.getPatientAccess(0), Session.getPatientAccess(1));
        // Each delivery appends one entry per alert, count first, and a failure adds a "failed"
        // entry, so the list grows either way.
        WPAPIAlerts.getAlertsForPatients(context, patients, new WPAPIAlerts.IWPAlertsCallback() {
            @Override
            public void onAlertsReceived(List<IWPAlert> alerts) {
                for (IWPAlert alert : alerts) {
                    received.add(alert.getCount() + " " + alert.getDisplayString(context));
                }
            }

            @Override
            public void onAlertsFailed(IWPPatient patient, WPAPIError error) {
                received.add("failed " + error);
            }
        });
        // Results come through the callback, so the list is polled until it holds 11 entries, and
        // then the first eight are compared.
        Portal.await(() -> received.size() < 11 ? null : received);
        // The prefix comes from getCount, so "2 2 prescriptions..." is count 2 followed by a text
        // that itself starts with 2.
        assertEquals(List.of("2 CBC from Dec 10, 2026 8:30 AM and more are ready (2 results).", "3 You have 3 tasks to do.",
                "1 Flu shot is due (1 reminder).", "1 Your prescription refills are ready.", "2 You have 2 research study invitations.",
                "1 Sam Rivera has 1 task to do.", "2 2 prescriptions for Sam Rivera are due for refill in 5 days.",
                "1 An earlier appointment offer for Sam Rivera has expired."), received.subList(0, 8));
    }
}
