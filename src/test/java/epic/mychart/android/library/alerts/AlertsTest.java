package epic.mychart.android.library.alerts;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.BillingBalanceDueAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.InpatientLabsAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDueAlert;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.alerts.WPAPIAlerts;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.alerts.models.HealthRemindersAlert;
import epic.mychart.android.library.alerts.models.ResearchStudiesAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyAlert;
import epic.mychart.android.library.alerts.models.TodoChangeTaskAlert;
import epic.mychart.android.library.alerts.models.TodoTasksAlert;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;

/** Alert texts as the app builds them from a GetAlerts response: plural by count, the proxy's name for other patients. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        // User Alice (a patient) with access to herself (index 0) and her son Timmy (index 1).
        AuthenticateResponse user = GsonUtil.getGson().fromJson("{\"IsPatient\":true,\"DisplayName\":\"Alice\"}", AuthenticateResponse.class);
        Session.putValue("keep_user", new epic.mychart.android.library.general.AuthenticateResponse(user));
        List<epic.mychart.android.library.general.PatientAccess> patients = new ArrayList<>();
        for (String name : new String[]{"Alice", "Timmy"}) {
            PatientAccess model = GsonUtil.getGson().fromJson("{\"AccountID\":\"WPR" + patients.size() + "\",\"DisplayName\":\"" + name + "\"}", PatientAccess.class);
            patients.add(new epic.mychart.android.library.general.PatientAccess(model, patients.size()));
        }
        Session.putValue("keep_sPatientAccess", patients);
    }

    /** The server's alerts of one patient (type, count, and the option Name or options XML), parsed and indexed as PushAlertManager.fetchAlerts does. */
    private static List<DummyAlert> alerts(int patientIndex, String... typeCountName) {
        StringBuilder xml = new StringBuilder("<GetAlertsResponse xmlns=\"urn:Epic-com:MyChartMobile.2010.Services\"><Alerts>");
        for (int k = 0; k < typeCountName.length; k += 3) {
            xml.append("<Alert><Type>").append(typeCountName[k]).append("</Type><Count>").append(typeCountName[k + 1])
                    .append("</Count><Options>").append(typeCountName[k + 2] == null ? "" : typeCountName[k + 2].startsWith("<")
                            ? typeCountName[k + 2] : "<Name>" + typeCountName[k + 2] + "</Name>")
                    .append("</Options></Alert>");
        }
        List<DummyAlert> result = JsonUtil.fromJsonResultSet(xml + "</Alerts></GetAlertsResponse>", "Alert", DummyAlert.class).getItems();
        for (DummyAlert alert : result) {
            alert.setPatientIndex(patientIndex);
        }
        return result;
    }

    @Test
    public void patientTextsUsePluralOfCount() {
        List<DummyAlert> a = alerts(0, "TodoTasks", "1", null, "TodoTasks", "3", null, "TodoChangeTasks", "2", null,
                "HealthReminders", "1", "Flu shot", "HealthReminders", "2", null, "RxRefillReady", "4", null);
        assertEquals(AlertType.TODO_TASKS, a.get(0).getAlertType());
        assertEquals("You have 1 task to do.", new TodoTasksAlert(a.get(0)).getDisplayString(context));
        assertEquals("You have 3 tasks to do.", new TodoTasksAlert(a.get(1)).getDisplayString(context));
        assertEquals("2 changes to your to-do list.", new TodoChangeTaskAlert(a.get(2)).getDisplayString(context));
        assertEquals(context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory, 1, "Flu shot", 1),
                new HealthRemindersAlert(a.get(3)).getDisplayString(context));
        assertEquals(context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_2010, 2, 2),
                new HealthRemindersAlert(a.get(4)).getDisplayString(context));
        assertEquals("Your prescription refills are ready.", new RxRefillsReadyAlert(a.get(5)).getDisplayString(context));
    }

    @Test
    public void proxyTextsNameThePatient() {
        List<DummyAlert> a = alerts(1, "TodoTasks", "1", null, "TodoChangeTasks", "1", null,
                "HealthReminders", "3", "Flu shot", "RxRefillReady", "1", null, "TodoTasks", "0", null);
        assertEquals("Timmy has 1 task to do.", new TodoTasksAlert(a.get(0)).getDisplayString(context));
        assertEquals("1 change to the to-do list of Timmy.", new TodoChangeTaskAlert(a.get(1)).getDisplayString(context));
        assertEquals(context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt, 3, "Timmy", "Flu shot", 3),
                new HealthRemindersAlert(a.get(2)).getDisplayString(context));
        assertEquals("Prescription refills for Timmy are ready.", new RxRefillsReadyAlert(a.get(3)).getDisplayString(context));
        // An alert with no items is hidden; research-study invitations never name the proxy.
        assertEquals(true, new TodoTasksAlert(a.get(4)).shouldHide());
        assertEquals("You have 1 research study invitation.", new ResearchStudiesAlert(a.get(0)).getDisplayString(context));
    }

    @Test
    public void detailsDecideTheTextAndMissingOnesHideIt() {
        String date = "<Date>2026-12-10T08:30:00</Date>";
        List<DummyAlert> a = alerts(0, "NewInpatientLab", "1", "<Name>CBC</Name>" + date, "NewInpatientLab", "2", date,
                "RxRefillDue", "1", "<Name>Amoxicillin</Name><NumberOfDay>3</NumberOfDay>", "RxRefillDue", "1", "<NumberOfDay>3</NumberOfDay>",
                "RxRefillDue", "4", "<NumberOfDay>3</NumberOfDay>",
                "BillingBalanceDue", "1", "<AmountDue>$20.00</AmountDue><Account>A7</Account><IsOverdue>Y</IsOverdue>",
                "BillingBalanceDue", "2", "<AmountDue>$20.00</AmountDue><Account>A7</Account>", "BillingBalanceDue", "1", "<Account>A7</Account>");
        List<DummyAlert> timmy = alerts(1, "NewInpatientLab", "3", "<Name>CBC</Name>" + date, "RxRefillDue", "2", "<NumberOfDay>3</NumberOfDay>");
        assertEquals(List.of("CBC from Dec 10, 2026 8:30 AM is ready (1 result).", "", "Amoxicillin is due for refill in 3 days.", "",
                "4 prescriptions are due for refill in 3 days.", "$20.00 is overdue on account A7 (1 statement).",
                "$20.00 is due on account A7 (2 statements).", "",
                "CBC from Dec 10, 2026 8:30 AM and more are ready for Timmy (3 results).",
                "2 prescriptions for Timmy are due for refill in 3 days."), List.of(new InpatientLabsAlert(context, a.get(0)).getDisplayString(context),
                new InpatientLabsAlert(context, a.get(1)).getDisplayString(context),
                new RxRefillsDueAlert(a.get(2)).getDisplayString(context), new RxRefillsDueAlert(a.get(3)).getDisplayString(context),
                new RxRefillsDueAlert(a.get(4)).getDisplayString(context), new BillingBalanceDueAlert(a.get(5)).getDisplayString(context),
                new BillingBalanceDueAlert(a.get(6)).getDisplayString(context), new BillingBalanceDueAlert(a.get(7)).getDisplayString(context),
                new InpatientLabsAlert(context, timmy.get(0)).getDisplayString(context), new RxRefillsDueAlert(timmy.get(1)).getDisplayString(context)));
    }

    @Test
    public void hostAppGetsEachPatientsAlertsFromTheServer() throws Exception {
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42");
        List<String> received = new ArrayList<>();
        List<IWPPatient> patients = List.of(Session.getPatientAccess(0), Session.getPatientAccess(1));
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
        Portal.await(() -> received.isEmpty() ? null : received);
        assertEquals(List.of("2 CBC from Dec 10, 2026 8:30 AM and more are ready (2 results).", "3 You have 3 tasks to do.",
                "1 Flu shot is due (1 reminder).", "1 Your prescription refills are ready.", "2 You have 2 research study invitations.",
                "1 Sam Rivera has 1 task to do.", "2 2 prescriptions for Sam Rivera are due for refill in 5 days.",
                "1 An earlier appointment offer for Sam Rivera has expired."), received);
    }
}
