/*
 * Models an inpatient lab results alert tied to one hospital encounter. The constructor pulls the
 * lab name, a formatted lab date, the encounter CSN, an encounter alert count and a lab id out of
 * the alert info. createIntent opens one lab's detail when the alert count is 1. Otherwise it asks
 * the TestResults component for an encounter summary or a general summary, and shows an
 * unavailable dialog when neither is allowed. getDisplayString returns an empty string unless both
 * a lab name and a date exist.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFactory;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * Defines the inpatient labs alert.
 */
public class InpatientLabsAlert extends BaseAlert implements IWPInpatientLabsAlert {
    //region Members
    private AlertFactory labDate;
    /**
     * The name from the NAME key; getDisplayString needs it to be non-empty to build any text.
     */
    private String labName;
    /**
     * The encounter CSN is used to build each bedside context in createIntent, which scopes
     * results to this encounter.
     */
    private final String encounterCsn;
    /**
     * Parsed from text with a fallback argument of 0.
     */
    private final int encounterAlertCount;
    /**
     * This stays null when the key is null, empty, or made only of carets, because
     * "^".split("\\^") yields an empty array.
     */
    private String labId;
    //endregion

    //region Constructor
    public InpatientLabsAlert(@NonNull Context context, @NonNull DummyAlert dummyAlert) {
        super(dummyAlert);
        labName = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        // The date is built by AlertFactory from the alert data with the flag set to true, and it
        // is handed out through getLabDate as an IWPFormattedDate.
        labDate = AlertFactory.forLabResult(context, dummyAlert, true);

        encounterCsn = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NOW_ENCOUNTER_CSN);
        encounterAlertCount = StringHelper.parseInt(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_ENCOUNTER_ALERTS), 0);
        String key = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        if (!StringHelper.isNullOrEmpty(key)) {
            // The lab ID is the part of the key before the first ^
            String[] split = key.split("\\^");
            // Example: the key "123^4" gives labId "123". The key "^4" gives an empty labId
            // because the first piece is empty.
            if (split.length > 0) {
                labId = split[0];
            }
        }

    }
    //endregion

    //region BaseAlert Overrides
    @Override
    public Intent createIntent(@NonNull final Context context) {
        Intent intent = null;

        // If there is only 1 lab in the encounter, navigate directly to that lab
        if (getCount() == 1) {
            // The single-lab path builds a bedside context for this encounter and returns
            // directly, so the unavailable dialog below never shows on this path.
            BedsideContext encounterContext = ContextProvider.getInstance().createBedsideContext(Session.getServer(),
                    Session.getUser(), getPatient(), encounterCsn);
            // The lab id can be null here if the key held no usable id.
            return TestResultDetailActivity.makeIntent(context, getPatientIndex(), getLabId(), encounterContext);
        } else {
            // If the TestResults component is absent, intent stays null and the dialog below is
            // shown.
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if(testResultsComponentAPI != null){
                // TestResults component SDK is available, need to check the results summary access and the test result access
                BedsideContext bedsideContext = ContextProvider.getInstance().createBedsideContext(Session.getServer(),
                        Session.getUser(), getPatient(), encounterCsn);
                // Both contexts are built before any check. The bedside context is tried first for
                // the encounter summary, and the patient context is the fallback for the general
                // summary.
                PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(),
                        Session.getUser(), getPatient());
                // Encounter-scoped access wins. The patient-wide summary is used only when this
                // check fails and the patient context check passes.
                if(testResultsComponentAPI.getResultsSummaryAccess(bedsideContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    // Results summary can be accessed with the BedsideContext
                    Fragment fragment = testResultsComponentAPI.getEncounterTestResultsFragment(bedsideContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context));
                    intent = ComponentActivity.makeIntent(context, fragment);
                }
                else if(testResultsComponentAPI.getTestResultsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    // Tests results can be accessed with the PatientContext
                    Fragment fragment = testResultsComponentAPI.getTestResultSummaryFragment(patientContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context));
                    intent = ComponentActivity.makeIntent(context, fragment);
                }
            }
        }

        // A dialog is shown as a side effect when no destination was found, and null is still
        // returned to the caller.
        if (intent == null) {
            DialogHelper.showAlertDialog(context, context.getString(R.string.wp_messagebody_unavailable_alert_title), context.getString(R.string.wp_deeplink_notsupported));
        }

        return intent;
    }

    @NonNull
    @Override
    public String getDisplayString(@NonNull Context context) {
        String displayString = "";
        int count = getCount();

        // Both the name and the date are required; if either is missing, the empty string from the
        // start of the method is returned.
        if (!StringHelper.isNullOrEmpty(getLabName()) && (getLabDate() != null)) {
            displayString = context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs, count, getLabName(), getLabDate(), count);

            // The proxy variant replaces the base text and adds the nickname before the lab name,
            // date and count.
            if (ActivityUtil.shouldShowPatientName(getPatient())) {
                displayString = context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs_pt, count, getPatient().getNickname(), getLabName(), getLabDate(), count);
            }
        }
        return displayString;
    }

    @Override
    public Bitmap getIcon() {
        return BaseFeatureType.TEST_RESULTS_LIST.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_testresults;
    }

    @Override
    public boolean isNavigable() {
        // This is always true, even though createIntent can return null after showing the dialog.
        return true;
    }

    /**
     * @return EncounterCSN The encounterCSN that uniquely identifies the encounter that the labs occurred during.
     */
    @Override
    public String getEncounterCSN() {
        return encounterCsn;
    }

    /**
     * @return EncounterAlertCount The number of alerts associated with this encounter.
     */
    @Override
    public int getEncounterAlertCount() {
        return encounterAlertCount;
    }

    /**
     * @return LabDate The date of the lab results.
     */
    @Override
    public IWPFormattedDate getLabDate() {
        return labDate;
    }

    /**
     * @return LabName The name of the labs associated with this alert.
     */
    @Override
    public String getLabName() {
        return labName;
    }

    /**
     * @return LabId The Id for this lab.
     */
    @Override
    public String getLabId() {
        return labId;
    }

    @Override
    public boolean isAccountAlert() {
        return false;
    }

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }
    //endregion
}
