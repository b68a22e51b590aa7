/*
 * Checks the test result detail screen in two ways. The end-to-end tests log in, open a result by
 * order id through `open`, and compare the joined text of every TextView in the sections container
 * with an expected string. Some also click into a section and check which activity it starts. The
 * other tests parse a small JSON object with `parse` and check one section's isAvailable or its
 * view directly. Session state is process-wide, so each test that depends on it calls
 * Session.clearValues first.
 */
package epic.mychart.android.library.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.testresults.detailsections.*;
import epic.mychart.android.library.testresults.views.TestResultDetailItemGraphableComponent;
import epic.mychart.android.library.testresults.views.TestResultDetailItemPlainComponent;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;

/** A test result's detail screen: the result loaded from the portal stand-in and shown by the detail sections that apply. */
@RunWith(RobolectricTestRunner.class)
public class TestResultSectionsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own set-up
     * activity. It is used as a context for string resources and for logging in.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Tests pass only the fields a section reads, such as Components or HasMoreData.
     */
    private static TestResultDetail parse(String json) {
        return JsonUtil.fromJson(json, "TestResult", TestResultDetail.class);
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by "|". Views are
     * included even when hidden. Buttons are TextViews, so their labels are included too. Any
     * other leaf adds nothing, so a group holding TextView "A" and a subgroup with TextView "B"
     * yields "A|B|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Opens the result through the test result detail component API, as the app's screens do; returns once it has loaded or failed. */
    private static Activity open(Activity home, String id, String name) throws Exception {
        // Passes no originating organization, which is how a result from the signed-in
        // organization is opened.
        return open(home, id, name, null);
    }

    private static Activity open(Activity home, String id, String name, IOrganizationInfo fromOrganization) throws Exception {
        ITestResultDetailComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResultDetail,
                ITestResultDetailComponentAPI.class);
        // Builds the patient context from the current Session, so a login must come before this
        // call.
        PatientContext patient = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(),
                Session.getCurrentPatientAccess());
        // Portal.start creates, starts and resumes the activity and then idles the main looper
        // once.
        Activity detail = Portal.start(api.createTestResultDetailIntent(patient, null, home, id, name, fromOrganization, null, null, false));
        // Polls up to 1000 times, idling the looper and sleeping 10 ms each time. It stops once
        // sections appear or any alert dialog exists, and returns the activity either way.
        Portal.await(() -> sections(detail).getChildCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null ? detail : null);
        return detail;
    }

    private static ViewGroup sections(Activity detail) {
        // The sections container is the first child of the content view's first child. The tests
        // use its child indexes: 0 is the header and 2 holds the components.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void linkedOrganizationsResultLoadsAsDxr() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(activity, "arivera", "Blue-Kite-42");
        PEOrganizationInfo nch = new PEOrganizationInfo("NCH", "North County Health", null,
                PEOrganizationInfo.OrganizationLinkType.Dxr.getValue(), true);
        String shown = texts(sections(open(home, "ORD-1004", "Hemoglobin A1c", nch)));
        // startsWith is used so that only the header and the first component row are pinned.
        assertTrue(shown, shown.startsWith("Hemoglobin A1c|Oct 2, 2026|North County Health|Final result|Results|Hemoglobin A1c|5.4 %|"));

        // The same order id opened without the organization info fails with the generic server
        // error dialog.
        open(home, "ORD-1004", "Hemoglobin A1c");
        assertEquals(activity.getString(R.string.wp_generic_servererror),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * A component row's first child is a group whose first child is the component's name.
     */
    private static TextView name(View componentRow) {
        return (TextView) ((ViewGroup) ((ViewGroup) componentRow).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void resultOpenedFromTheAppShowsHeaderComponentsCommentsAndAction() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(activity, "arivera", "Blue-Kite-42");
        Activity detail = open(home, "ORD-1001", "Basic Metabolic Panel");
        assertEquals("Basic Metabolic Panel", detail.getTitle().toString());
        ViewGroup sections = sections(detail);
        // The expected order is the header (name, date, organization), the status, the Results
        // rows (name, value, range), the graph disclaimer, the doctor's comments, and finally the
        // send-message button label.
        assertEquals("Basic Metabolic Panel|Dec 8, 2026|BCH|" + "Final result|"
                + "Results|Sodium|140 mmol/L|135 - 145|Potassium|5.6 mmol/L|3.5 - 5.1|Glucose|92 mg/dL|70 - 99|"
                + activity.getString(R.string.wp_testdetail_graph_disclaimer) + "|"
                + "Doctor's Comments|Your potassium is a little high. Please repeat the test next week.|"
                + activity.getString(R.string.wp_testdetail_send_message) + "|", texts(sections));
        // the out-of-range potassium is flagged
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) sections.getChildAt(2)).getChildAt(1)).getChildAt(0);
        // Row 1 is Potassium: 5.6 is above its 3.5 - 5.1 range, so its name is red. Row 0, Sodium
        // at 140, falls within 135 - 145.
        assertEquals(Color.RED, name(rows.getChildAt(1)).getCurrentTextColor());
        assertNotEquals(Color.RED, name(rows.getChildAt(0)).getCurrentTextColor());

        // Child 4 is the action section. find returns its first Button, searching depth first.
        Portal.find(sections.getChildAt(4), Button.class).performClick();
        // getNextStartedActivity removes the intent it returns, so the click must have started
        // exactly this compose screen next.
        Intent compose = shadowOf(detail).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        // The whole extras bundle's string form is searched, so the name can sit in any extra.
        assertTrue(compose.getExtras().toString(), compose.getExtras().toString().contains("Basic Metabolic Panel"));
    }

    @Test
    public void narrativeOnlyResultShowsItsNarrativeAndMoreDataOpensTheWebsite() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(activity, "arivera", "Blue-Kite-42");
        // This order has only a narrative, so no Results or comments sections appear, but a More
        // data section does.
        Activity detail = open(home, "ORD-1002", "XR Chest 2 Views");
        ViewGroup sections = sections(detail);
        assertEquals("XR Chest 2 Views|Nov 30, 2026|BCH|Final result|"
                + "Narrative|Lungs are clear. Heart size is normal. No acute findings.|"
                + "More data|" + activity.getString(R.string.wp_testdetail_moredata) + "|"
                + activity.getString(R.string.wp_testdetail_send_message) + "|", texts(sections));
        // the narrative takes the width of its row
        ArrayList<View> narrative = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case.
        sections.findViewsWithText(narrative, "Lungs are clear. Heart size is normal. No acute findings.", View.FIND_VIEWS_WITH_TEXT);
        // A width above zero shows that layout gave the narrative room in its row.
        assertTrue(narrative.get(0).getWidth() > 0);

        // Child 3 is the More data section, following the header, status and narrative. A click on
        // the section view itself opens ComponentActivity.
        sections.getChildAt(3).performClick();
        assertEquals(ComponentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingResultShowsTheHeaderAndNoInformation() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(activity, "arivera", "Blue-Kite-42");
        // A pending result shows only its header and the no-information line, without a status
        // line.
        assertEquals("Vitamin D, 25-Hydroxy|Dec 10, 2026|BCH|No information is available.|",
                texts(sections(open(home, "ORD-1003", "Vitamin D, 25-Hydroxy"))));
    }

    @Test
    public void anotherPatientsResultShowsTheError() throws Exception {
        Session.clearValues();
        Activity home = Portal.loginToHome(activity, "arivera", "Blue-Kite-42");
        // The order id is not one the signed-in patient may see, so the load fails.
        Activity detail = open(home, "ORD-2001", "Rapid Strep Test");
        assertEquals(activity.getString(R.string.wp_generic_servererror),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On failure no section is added to the container.
        assertEquals(0, sections(detail).getChildCount());
    }

    @Test
    public void componentConfigurationHidesImpressionAndNarrative() {
        // With ComponentConfiguration "1", both sections report themselves unavailable even though
        // Impression and Narrative have text.
        TestResultDetail detail = parse("{\"ComponentConfiguration\":\"1\",\"Impression\":\"x\",\"Narrative\":\"y\"}");
        assertFalse(new ImpressionSection(detail, null).isAvailable());
        assertFalse(new NarrativeSection(detail, null).isAvailable());
    }

    @Test
    public void componentFarOutsideItsRangeIsPlainText() {
        // Against the 0.4 - 4.0 range, 3 lies inside and is graphed, while 5000 lies far outside
        // and is shown as text only.
        for (String value : new String[] {"3", "5000"}) {
            TestResultDetail detail = parse("{\"Components\":[{\"Name\":\"TSH\",\"Value\":\"" + value + "\",\"NormalLow\":\"0.4\",\"NormalHigh\":\"4.0\"}]}");
            ViewGroup rows = (ViewGroup) ((ViewGroup) new TestResultComponentsSection(detail.getComponents(), null)
                    .getView(activity)).getChildAt(1);
            // The section view's child 1 holds the rows. Each row's first child is the component
            // view.
            View row = ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
            // The value serves as the failure message; only "3" is expected to give a graphable
            // view.
            assertEquals(value, value.equals("3"), row instanceof TestResultDetailItemGraphableComponent);
            // Both assertions pass for "3", so the graphable component view is itself a plain
            // component view.
            assertTrue(row instanceof TestResultDetailItemPlainComponent);
        }
    }

    @Test
    public void moreDataShowsOnlyWithoutTranscriptions() {
        assertTrue(new MoreDataSection(parse("{\"HasMoreData\":true}"), null).isAvailable());
        // Any transcription hides More data even when HasMoreData is true.
        assertFalse(new MoreDataSection(parse("{\"HasMoreData\":true,\"Transcriptions\":[{\"Text\":\"t\"}]}"), null).isAvailable());
    }

    @Test
    public void predecessorAddendaShowInsteadOfAddenda() {
        TestResultDetail detail = parse("{\"Addenda\":[{\"Text\":\"new\"}],\"PredecessorAddenda\":[{\"Text\":\"<b>old</b>\"}]}");
        // Only the predecessor entry is shown ("new" is absent), and its "<b>" markup is not part
        // of the text.
        assertEquals("Addenda|old|", texts(new TestResultAddendaSection(detail, null).getView(activity)));
    }

    @Test
    public void messageActionNeedsAPatientAndComposeInfo() {
        Session.clearValues();
        // With the session cleared there is no patient, so the action stays unavailable even with
        // CanCompose true.
        assertFalse(new TestResultActionSection(parse("{\"ComposeInfo\":{\"CanCompose\":true}}"), null).isAvailable());
    }
}
