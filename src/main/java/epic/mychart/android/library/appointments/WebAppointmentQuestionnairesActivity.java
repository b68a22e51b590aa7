package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A class which allows us to use the hosted patient-side questionnaires, in app via a web session.
 */

public class WebAppointmentQuestionnairesActivity extends JavaScriptWebViewActivity {

    /**
     * Returns an Intent which when launched causes this Activity to load the hosted mobile questionnaires
     * landing page, given the proper context, visit CSN, and associated organization.
     * @param context The context from which the Intent is being created
     * @param csn The CSN of the appointment with which we want the questionnaires
     * @param organizationInfo The organization info
     * @return An Intent which when launched will start this activity for the specified CSN,
     * or null if the context is null or the CSN is empty
     */
    public static Intent createQuestionnairesIntent(Context context, String csn, OrganizationInfo organizationInfo) {
        // Callers must handle a null return; no Intent is built without a context and a CSN to
        // load.
        if (context == null || StringUtils.isNullOrEmpty(csn)) {
            return null;
        }

        Intent intent = new Intent(context, WebAppointmentQuestionnairesActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey", csn);
        intent.putExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey", organizationInfo);
        return intent;
    }

    @Override
    protected void closeWorkflow(Uri uri) {
        // The result has to be set before the activity finishes for the caller to receive
        // RESULT_OK.
        setResult(RESULT_OK, new Intent());
        super.closeWorkflow(uri);
    }

    @Override
    protected void cancelWorkflowAndFinish() {
        // Back steps through the page history first, and clearing backPending lets the next back
        // press be acted on. Only when no history is left does back log out and close.
        if (webView.canGoBack()) {
            webView.goBack();
            backPending.set(false);
        } else {
            logoutAndFinish();
        }
    }

    @Override
    protected void initLoadingViews() {
        setNavigationMode(-1);
        setTitle(customTitle);
    }

    @Override
    protected void handleWorkflowParam(String url) {
        setResultFlag(true);
        super.handleWorkflowParam(url);
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        // Setup the navigation bar, title, loading views with the title, etc.
        buttonType = 2;
        customTitle = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        // Gets the org info or uses a default instance if there isn't one
        organizationInfo = intent.getParcelableExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey");
        // A missing organization falls back to a default instance so the isExternal and getOrgId
        // calls below never see null.
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }

        final String csn = intent.getStringExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey");

        // An empty CSN shows an error instead of loading. The title and loading views are already
        // set up by this point.
        if (StringUtils.isNullOrEmpty(csn)) {
            showServerError();
            return;
        }

        // Setup the parameters
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", csn));

        // Pick the workflow to load based on the direct MO URL feature, the organization
        // and the patient's access to the general questionnaire category.
        String workflow;
        // External organizations always use the "AppointmentQuestionnaires" workflow. Otherwise
        // the feature flag and the patient's GENERALQUESTIONNAIRE access choose between the two
        // direct workflows.
        boolean isModDirectUrlAvailable = Session.hasAvailable2018Feature(AuthenticateResponse.Available2018Features.MO_DIRECT_URL);
        if (isModDirectUrlAvailable && !organizationInfo.isExternal()) {
            workflow = Session.patientHasCategory("GENERALQUESTIONNAIRE", Session.getPatientAccess(getSessionType())) ? "apptquestionnaire" : "appthistques";
        } else {
            workflow = "AppointmentQuestionnaires";
        }
        startWebSessionLogin(workflow, parameters, true, organizationInfo.isExternal(), organizationInfo.getOrgId());
    }

    @Override
    protected void goBackOrCancel() {
        dismissOverlays();
    }
}
