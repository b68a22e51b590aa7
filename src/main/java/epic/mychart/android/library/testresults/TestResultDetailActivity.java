/*
 * Shows one test result as a vertical stack of detail sections. The makeIntent overloads put the
 * patient index, result id, detail id, DXR flag and encounter context into extras. onCreate sets
 * the title and builds the scrolling container. loadData sends GetTestDetails for the intent's
 * patient; on success it parses the detail and showSections renders the available sections in a
 * fixed order, and on failure it passes the error to handleLoadError. isDataLoaded and
 * isDataLoading report the detail and loading state that these steps set. Through the callback
 * interface, a retry from a section reloads the result and the action section's button opens a
 * message compose screen about it.
 */
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.testresults.detailsections.ImpressionSection;
import epic.mychart.android.library.testresults.detailsections.MoreDataSection;
import epic.mychart.android.library.testresults.detailsections.MoreInfoSection;
import epic.mychart.android.library.testresults.detailsections.NarrativeSection;
import epic.mychart.android.library.testresults.detailsections.NoInformationSection;
import epic.mychart.android.library.testresults.detailsections.NoteSection;
import epic.mychart.android.library.testresults.detailsections.StatusSection;
import epic.mychart.android.library.testresults.detailsections.TestHeaderSection;
import epic.mychart.android.library.testresults.detailsections.TestImagesSection;
import epic.mychart.android.library.testresults.detailsections.TestResultActionSection;
import epic.mychart.android.library.testresults.detailsections.TestResultAddendaSection;
import epic.mychart.android.library.testresults.detailsections.TestResultCommentSection;
import epic.mychart.android.library.testresults.detailsections.TestResultComponentsSection;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSection;
import epic.mychart.android.library.testresults.detailsections.TranscriptionSection;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen for one test result, opened from alerts, the springboard and the component API. It loads the result's
 * detail from the server and shows the detail sections that have something to show.
 */
public class TestResultDetailActivity extends PostLoginMyChartActivity implements TestResultDetailCallbacks
{
    /**
     * Intent extra keys, shared by makeIntent, loadData and getPatientContext.
     */
    private static final String EXTRA_PATIENT_INDEX = "patientIndex";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DETAIL_ID = "detailId";
    private static final String EXTRA_FROM_DXR = "fromDxr";
    private static final String EXTRA_ENCOUNTER_CONTEXT = "encounterContext";
    private static final String EXTRA_PATIENT_CONTEXT = "patientContext";
    /** The fromActivity of a message composed about a test result. */
    private static final int FROM_TEST_RESULT = 2;

    /**
     * Created in onCreate, so showSections can only run after onCreate.
     */
    private LinearLayout sectionContainer;
    /**
     * Null until the first successful load, and replaced by each later one.
     */
    private TestResultDetail detail;
    /**
     * True from the start of a request until either callback runs.
     */
    private boolean loading;

    /**
     * The detail id may be null, and then loadData leaves the DetailID element out of the request.
     */
    public static Intent makeIntent(Context context, int patientIndex, String id, String detailId, boolean fromDxr)
    {
        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra(EXTRA_PATIENT_INDEX, patientIndex);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_DETAIL_ID, detailId);
        intent.putExtra(EXTRA_FROM_DXR, fromDxr);
        return intent;
    }

    public static Intent makeIntent(Context context, int patientIndex, String id, EncounterContext encounterContext)
    {
        // This overload sends no detail id and sets the DXR flag to false, then adds the encounter
        // context.
        Intent intent = makeIntent(context, patientIndex, id, null, false);
        intent.putExtra(EXTRA_ENCOUNTER_CONTEXT, encounterContext);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The "activityTitle" extra wins over "testResultName". If neither is set, the title is
        // left as it was.
        String title = getIntent().getStringExtra("activityTitle");
        if (title == null)
        {
            title = getIntent().getStringExtra("testResultName");
        }
        if (title != null)
        {
            setTitle(title);
        }
        // The sections go into a vertical layout inside a scroll view, so a long result can
        // scroll.
        ScrollView scrollView = new ScrollView(this);
        sectionContainer = new LinearLayout(this);
        sectionContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(sectionContainer);
        setContentView(scrollView);
    }

    @Override
    protected boolean isDataLoaded()
    {
        return detail != null;
    }

    @Override
    protected boolean isDataLoading()
    {
        return loading;
    }

    /**
     * Loads the result for the intent's patient and id, with its detail id, DXR flag and encounter where given.
     */
    @Override
    protected void loadData()
    {
        // Set before the request starts, so isDataLoading is already true while it runs.
        loading = true;
        Intent intent = getIntent();
        // The request elements follow this order: ID, the optional DetailID, FromDxr, then the
        // optional EncounterCSN, all inside the GetTestDetailsRequest root in the 2019 namespace.
        StringBuilder body = new StringBuilder(JsonUtil.openRootTag("GetTestDetailsRequest", CustomAsyncTask.Namespace.MyChart_2019_Service));
        body.append(JsonUtil.element("ID", intent.getStringExtra(EXTRA_ID)));
        if (intent.getStringExtra(EXTRA_DETAIL_ID) != null)
        {
            body.append(JsonUtil.element("DetailID", intent.getStringExtra(EXTRA_DETAIL_ID)));
        }
        // Always sent, as "false" when the extra is missing.
        body.append(JsonUtil.element("FromDxr", String.valueOf(intent.getBooleanExtra(EXTRA_FROM_DXR, false))));
        EncounterContext encounterContext = intent.getParcelableExtra(EXTRA_ENCOUNTER_CONTEXT);
        // With no encounter context, or a context that has no encounter, no EncounterCSN element
        // is sent.
        IPEEncounter encounter = encounterContext == null ? null : encounterContext.getEncounter();
        if (encounter != null)
        {
            body.append(JsonUtil.element("EncounterCSN", encounter.getIdentifier()));
        }
        body.append(JsonUtil.closeTag("GetTestDetailsRequest"));

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                loading = false;
                // Reads the "TestResult" member of the response into the detail, which makes
                // isDataLoaded true.
                detail = JsonUtil.fromJson(response, "TestResult", TestResultDetail.class);
                showSections();
            }

            @Override
            public void onFailure(ServiceError error)
            {
                loading = false;
                // The detail is left as it was, so after a failed reload any sections already
                // shown stay on screen.
                handleLoadError(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
        // No progress indicator is shown for this request.
        task.setShowProgress(false);
        // With no patient index extra, the session's local user index is used.
        task.callPatientService("GetTestDetails", body.toString(), intent.getIntExtra(EXTRA_PATIENT_INDEX, Session.getLocalUserIndex()));
    }

    /**
     * Shows the sections in the detail screen's order that have something to show, or that there is no information.
     */
    private void showSections()
    {
        // The source name is null when the result has no organization.
        String sourceName = detail.getOrganization() == null ? null : detail.getOrganization().getName();
        // The order of this list is the order of the sections on screen.
        List<TestResultDetailSection<?>> all = Arrays.asList(
                new TestHeaderSection(detail, this, null, this, sourceName, getPatientContext()),
                new MoreInfoSection(detail, this), new StatusSection(detail),
                new TestResultComponentsSection(detail.getComponents(), this), new ImpressionSection(detail, this),
                new NarrativeSection(detail, this), new NoteSection(detail, this), new TestResultCommentSection(detail, this),
                new TestResultAddendaSection(detail, this), new TranscriptionSection(detail, this),
                new TestImagesSection(detail, this), new MoreDataSection(detail, this), new TestResultActionSection(detail, this));
        List<TestResultDetailSection<?>> shown = new ArrayList<>();
        for (TestResultDetailSection<?> section : all)
        {
            if (section.isAvailable())
            {
                shown.add(section);
            }
        }
        // the header is always there: no information when it is the only section
        NoInformationSection noInformation = new NoInformationSection(shown.size() - 1);
        if (noInformation.isAvailable())
        {
            shown.add(noInformation);
        }
        // Clears the old views so that a reload from onRetryRequested does not add the sections a
        // second time.
        sectionContainer.removeAllViews();
        for (TestResultDetailSection<?> section : shown)
        {
            View view = section.getView(this);
            // Only the more-data section gets a click listener here, and it opens the test results
            // page.
            if (section instanceof MoreDataSection)
            {
                view.setOnClickListener(v -> openMoreData());
            }
            sectionContainer.addView(view);
        }
    }

    /**
     * The patient the result belongs to: the caller's context, else the one of the intent's patient index.
     */
    private PatientContext getPatientContext()
    {
        // The fallback order is the patient context extra, then the encounter context extra, then
        // a context built from the session for the intent's patient index.
        PatientContext patientContext = getIntent().getParcelableExtra(EXTRA_PATIENT_CONTEXT);
        if (patientContext == null)
        {
            patientContext = getIntent().getParcelableExtra(EXTRA_ENCOUNTER_CONTEXT);
        }
        if (patientContext == null)
        {
            // Built fresh on each call from the current session's server, user and patient access.
            patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getUser(),
                    Session.getPatientAccess(getIntent().getIntExtra(EXTRA_PATIENT_INDEX, Session.getLocalUserIndex())));
        }
        return patientContext;
    }

    /**
     * More data is on the website: the test results page.
     */
    private void openMoreData()
    {
        // If no test results component API is registered, the result is null and the tap does
        // nothing.
        ITestResultsComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
        if (api != null)
        {
            // Opens the test results fragment in a component screen, passing the patient context
            // and the result's name.
            startActivity(ComponentActivity.makeIntent(this, api.getTestResultsFragment(getPatientContext(), null, detail.getName())));
        }
    }

    @Override
    public void onScanSelected(TestScan scan)
    {
        // the images section offers the scan's download itself
    }

    /**
     * A scan came without its file: loads the result again.
     */
    @Override
    public void onRetryRequested()
    {
        // Sets loading again, and on success showSections clears and rebuilds every section.
        loadData();
    }

    /**
     * The action section's button: a message to the care team about the result.
     */
    @Override
    public void onDetailDismissed()
    {
        // The message type is medical advice, and the subject is built from the result's name with
        // FROM_TEST_RESULT as the origin. The action section is created only in showSections,
        // after the detail is set.
        Intent intent = new Intent(this, ComposeActivity.class);
        intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
        ComposeActivity.configureSubjectIntent(intent, detail.getName(), FROM_TEST_RESULT);
        startActivity(intent);
    }
}
