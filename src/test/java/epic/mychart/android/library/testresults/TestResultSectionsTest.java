package epic.mychart.android.library.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.detailsections.*;
import epic.mychart.android.library.testresults.views.TestResultDetailItemGraphableComponent;
import epic.mychart.android.library.testresults.views.TestResultDetailItemPlainComponent;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;

/** A test result's detail screen built by the detail sections from the result's JSON. */
@RunWith(RobolectricTestRunner.class)
public class TestResultSectionsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static TestResultDetail parse(String json) {
        return JsonUtil.fromJson(json, "TestResult", TestResultDetail.class);
    }

    /** The screen's sections in order, as the detail screen lists them, with the no-information section last. */
    private static List<TestResultDetailSection<?>> screen(TestResultDetail detail) {
        List<TestResultDetailSection<?>> all = List.of(new TestHeaderSection(detail, null, null, null, "BCH", null),
                new MoreInfoSection(detail, null), new StatusSection(detail),
                new TestResultComponentsSection(detail.getComponents(), null), new ImpressionSection(detail, null),
                new NarrativeSection(detail, null), new NoteSection(detail, null), new TestResultCommentSection(detail, null),
                new TestResultAddendaSection(detail, null), new TranscriptionSection(detail, null),
                new TestImagesSection(detail, null), new MoreDataSection(detail, null), new TestResultActionSection(detail, null));
        List<TestResultDetailSection<?>> shown = new ArrayList<>();
        for (TestResultDetailSection<?> section : all) {
            if (section.isAvailable()) {
                shown.add(section);
            }
        }
        NoInformationSection none = new NoInformationSection(shown.size() - 1);
        if (none.isAvailable()) {
            shown.add(none);
        }
        return shown;
    }

    private String texts(View view) {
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

    private String render(TestResultDetail detail) {
        StringBuilder out = new StringBuilder();
        for (TestResultDetailSection<?> section : screen(detail)) {
            out.append(texts(section.getView(activity)));
        }
        return out.toString();
    }

    @Test
    public void resultJsonBuildsEachSectionItHas() throws Exception {
        Session.clearValues();
        Portal.loginToHome(activity, "arivera", "Blue-Kite-42");
        TestResultDetail detail = parse("{\"TestResult\":{\"Name\":\"Basic Metabolic Panel\",\"Date\":\"Mar 3, 2026\","
                + "\"Status\":\"Final result\",\"MoreInfo\":\"Call the clinic with questions\",\"Impression\":\"Normal study\","
                + "\"Narrative\":\"No acute findings\",\"Note\":\"Fasting sample\",\"FdiID\":\"77\","
                + "\"Components\":[{\"Name\":\"Sodium\",\"Value\":\"140\",\"Units\":\"mmol/L\",\"NormalLow\":\"135\",\"NormalHigh\":\"145\",\"Range\":\"135 - 145\"},"
                + "{\"Name\":\"Appearance\",\"Value\":\"Clear\"}],"
                + "\"Comments\":[{\"Text\":\"Your results look good.\"},{\"Text\":\"  \"}],"
                + "\"Addenda\":[{\"Text\":\"Units corrected\",\"SignedBy\":\"Dr. Kim\"}],"
                + "\"Transcriptions\":[{\"Text\":\"Dictated report\"}],\"HasMoreData\":true,\"ComposeInfo\":{\"CanCompose\":true}}}");
        String shown = render(detail);
        assertTrue(shown, shown.endsWith("|" + activity.getString(R.string.wp_testdetail_send_message) + "|"));
        assertEquals("Basic Metabolic Panel|Mar 3, 2026|BCH|" + "Call the clinic with questions|" + "Final result|"
                + "Results|Sodium|140 mmol/L|135 - 145|" + activity.getString(R.string.wp_testdetail_graph_disclaimer)
                + "|Appearance|Clear|" + "Impression|Normal study|" + "Narrative|No acute findings|" + "Note|Fasting sample|"
                + "Doctor's Comments|Your results look good.|" + "Addenda|Units corrected|Signed by Dr. Kim|"
                + "Transcriptions|Dictated report|" + "Images|", shown.replaceAll("\\|Images\\|.*", "|Images|"));
    }

    @Test
    public void emptyResultShowsTheHeaderAndNoInformation() {
        String shown = render(parse("{\"TestResult\":{\"Name\":\"Lipid Panel\"}}"));
        assertTrue(shown, shown.endsWith("|No information is available.|"));
    }

    @Test
    public void componentConfigurationHidesImpressionAndNarrative() {
        TestResultDetail detail = parse("{\"ComponentConfiguration\":\"1\",\"Impression\":\"x\",\"Narrative\":\"y\"}");
        assertFalse(new ImpressionSection(detail, null).isAvailable());
        assertFalse(new NarrativeSection(detail, null).isAvailable());
    }

    @Test
    public void componentFarOutsideItsRangeIsPlainText() {
        for (String value : new String[] {"3", "5000"}) {
            TestResultDetail detail = parse("{\"Components\":[{\"Name\":\"TSH\",\"Value\":\"" + value + "\",\"NormalLow\":\"0.4\",\"NormalHigh\":\"4.0\"}]}");
            ViewGroup rows = (ViewGroup) ((ViewGroup) new TestResultComponentsSection(detail.getComponents(), null)
                    .getView(activity)).getChildAt(1);
            View row = ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
            assertEquals(value, value.equals("3"), row instanceof TestResultDetailItemGraphableComponent);
            assertTrue(row instanceof TestResultDetailItemPlainComponent);
        }
    }

    @Test
    public void moreDataShowsOnlyWithoutTranscriptions() {
        assertTrue(new MoreDataSection(parse("{\"HasMoreData\":true}"), null).isAvailable());
        assertFalse(new MoreDataSection(parse("{\"HasMoreData\":true,\"Transcriptions\":[{\"Text\":\"t\"}]}"), null).isAvailable());
    }

    @Test
    public void predecessorAddendaShowInsteadOfAddenda() {
        TestResultDetail detail = parse("{\"Addenda\":[{\"Text\":\"new\"}],\"PredecessorAddenda\":[{\"Text\":\"<b>old</b>\"}]}");
        assertEquals("Addenda|old|", texts(new TestResultAddendaSection(detail, null).getView(activity)));
    }

    @Test
    public void messageActionNeedsAPatientAndComposeInfo() {
        Session.clearValues();
        assertFalse(new TestResultActionSection(parse("{\"ComposeInfo\":{\"CanCompose\":true}}"), null).isAvailable());
    }
}
