/*
 * Runs the online check-in web workflow for one appointment contact inside a JavaScript web view.
 * Callers build the launching Intent with one of two factories, one for an appointment and one for
 * a geofence arrival. parseIntent then reads either a "queryparameters" list or the separate
 * extras, picks the title and starts the "Echeckin" workflow through a web-session or web-service
 * login. Back presses go first to the page's own onMobileBack handler, if it has one. When the
 * activity finishes, it sends local broadcasts so that alerts, appointment lists, geofences and
 * web view fragments refresh.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which allows the View/UI interaction with online check in
 */
public class WebCheckInOnlineActivity extends JavaScriptWebViewActivity {
    /**
     * Builds the Intent for a regular check-in without checking context or apptIndex; an empty
     * index reaches parseIntent, which then shows a server error. isEncrypted is unboxed by the
     * if, so it must be non-null. The "IsEncrypted" extra is added only when the flag is true,
     * because parseIntent tests whether the extra exists, not what it holds.
     */
    public static Intent createCheckInIntent(Context context, String apptIndex, OrganizationInfo organizationInfo, Boolean isInpatient, Boolean isEncrypted, Boolean isEVisit) {
        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey", apptIndex);
        intent.putExtra("epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptorgkey", organizationInfo);
        intent.putExtra("isInpateint", isInpatient);
        intent.putExtra("isEVisit", isEVisit);
        if (isEncrypted) {
            intent.putExtra("IsEncrypted", "1");
        }
        return intent;
    }

    /**
     * Returns null for a null context or a null or empty contactCsn. No organization extra is set,
     * so parseIntent falls back to new OrganizationInfo(false). The arrival flag makes
     * getSessionType and parseIntent use patientIndex.
     */
    public static Intent createGeofenceCheckInIntent(Context context, String contactCsn, int patientIndex) {
        if (context == null || StringUtils.isNullOrEmpty(contactCsn)) {
            return null;
        }

        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey", contactCsn);
        intent.putExtra("geofence#patientIndexKey", patientIndex);
        intent.putExtra("geofence#arrivalkey", true);
        return intent;
    }

    @Override
    protected void initLoadingViews() {
        setNavigationMode(-1);
        setTitle(customTitle);
    }

    @Override
    protected void handleWorkflowParam(String url) {
        Uri uri = Uri.parse(url);
        String qpIsEVisit = uri.getQueryParameter("isEVisit");
        // Only the exact value "1" counts as an e-visit redirect; "true" or a missing parameter
        // takes the normal check-in branch.
        boolean isEVisitRedirect = (qpIsEVisit != null && qpIsEVisit.equals("1"));

        // Redirect to eVisits check in
        if (isEVisitRedirect) {
            // The redirect opens the future appointment screen for the csn taken from the URL and
            // closes the web view instead of passing the URL to the superclass.
            startActivity(FutureAppointmentFragment.makeIntent(this, uri.getQueryParameter("csn"), true, null, null, null));
            setResultFlag(true);
            closeWebView();
        } else {
            // Handle checkin workflow
            setResultFlag(true);
            super.handleWorkflowParam(url);
        }
    }

    @Override
    public boolean handleBackKey() {
        // Before the page has loaded, back just finishes. After that, getAndSet(true) lets only a
        // press made while no back is pending reach dismissOverlays. The method always returns
        // true, so the key is consumed.
        if (!pageLoaded) {
            finish();
        } else if (!backPending.getAndSet(true)) {
            inErrorState = true;
            dismissOverlays();
        }
        return true;
    }

    /**
     * Checks if the activity was launched for a geofence arrival then return the patientIndex.
     */
    @Override
    protected int getSessionType() {
        // Geofence launches run under the patient index from the Intent, or the local user index
        // if that extra is absent. onDestroy's alert refresh then uses that patient.
        if (getIntent() != null && getIntent().getBooleanExtra("geofence#arrivalkey", false)) {
            // Check if was launched for the specific patientIndex
            return getIntent().getIntExtra("geofence#patientIndexKey", Session.getLocalUserIndex());
        }
        return super.getSessionType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushAlertManager.getInstance().refreshAlerts(this, Session.getPatientAccess(getSessionType()));

        // Refresh the future appointments list
        Intent refreshFutureAppointmentsIntent = new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshFutureAppointmentsIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This runs only while finishing, not on ordinary pauses. Geofence launches also broadcast
        // an arrival-status change so that geofences can be refreshed.
        if (this.isFinishing()) {
            AppointmentLocationManager.setUpdateInProgress(false);

            if (getIntent() != null && getIntent().getBooleanExtra("geofence#arrivalkey", false)) {
                Intent refreshGeofences = new Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
                LocalBroadcastManager.getInstance(this).sendBroadcast(refreshGeofences);
            }

            // Ask the web view fragments to refresh
            Intent refreshIntent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
        }
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        boolean isEVisit = false;
        boolean isInpatient = false;
        String contactCsn = null;
        OrganizationInfo organizationInfo = null;
        boolean isArrivalRequest = false;
        boolean isCsnEncrypted = false;

        // With "queryparameters", every entry is scanned by case-insensitive name. A "csn" entry
        // sets the CSN and assumes it is encrypted, and if several appear the last one wins. After
        // the loop, an "isCsnEncrypted" value overrides that guess through Boolean.valueOf. For
        // example, csn=abc and isCsnEncrypted=no give CSN "abc", not encrypted. On this path
        // isEVisit, isInpatient and isArrivalRequest stay false.
        if (intent != null && intent.hasExtra("queryparameters")) {
            ArrayList<Parameter> queryParam = intent.getParcelableArrayListExtra("queryparameters");
            String isCsnEncryptedKey = null;
            for(Parameter param : queryParam) {
                if (param.getName().equalsIgnoreCase("csn")) {
                    contactCsn = param.getValue();
                    isCsnEncrypted = true;
                }
                if (param.getName().equalsIgnoreCase("isCsnEncrypted")) {
                    isCsnEncryptedKey = param.getValue();
                }
                if (param.getName().equalsIgnoreCase("h2g_org_id")) {
                    organizationInfo = new OrganizationInfo(param.getValue(), null, true);
                }
            }
            if (isCsnEncryptedKey != null) {
                isCsnEncrypted = Boolean.valueOf(isCsnEncryptedKey);
            }
        } else if (intent != null) {
            // Without query parameters, the values come from the factory extras. Encryption is
            // true whenever the "IsEncrypted" extra exists, whatever its value.
            isEVisit = intent.getBooleanExtra("isEVisit", false);
            isInpatient = intent.getBooleanExtra("isInpateint", false);
            contactCsn = intent.getStringExtra("epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey");
            organizationInfo = intent.getParcelableExtra("epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptorgkey");
            isArrivalRequest = intent.getBooleanExtra("geofence#arrivalkey", false);
            isCsnEncrypted = intent.hasExtra("IsEncrypted");
        }

        // Setup the navigation bar, title, loading views with the title, etc.
        buttonType = 2;
        // Sets the title
        if (isEVisit) {
            // The title is chosen in this order: e-visit first, then inpatient, then standard
            // check-in.
            customTitle = CustomStrings.getString(this, CustomStrings.StringType.EVISIT_TITLE);
        } else if (isInpatient) {
            customTitle = CustomStrings.getString(this, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT);
        } else {
            customTitle = CustomStrings.getString(this, CustomStrings.StringType.ECHECKIN);
        }
        loadingContainer = findViewById(R.id.Loading_Container);

        // Gets the org info or uses a default instance if there isn't one
        if (organizationInfo == null) {
            // The default is substituted before it is stored, so the later isExternal and getOrgId
            // calls always have an object to work on.
            organizationInfo = new OrganizationInfo(false);
        }
        this.organizationInfo = organizationInfo;

        // The title and organization are already set when this check runs. A missing CSN shows the
        // error and starts no login.
        if (StringUtils.isNullOrEmpty(contactCsn)) {
            showServerError();
            return;
        }

        // Setup the parameters
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", contactCsn));

        // Pass the standalone flag as part of the request.
        parameters.add(new Parameter("isStandaloneSupported", "1"));

        // The request always carries csn and isStandaloneSupported, and adds IsEncrypted=1 only
        // for encrypted CSNs.
        if (isCsnEncrypted) {
            parameters.add(new Parameter("IsEncrypted", "1"));
        }

        // Normal launches log in with the organization's external flag and id. Arrival launches
        // first make the intent's patient current, then log in with that patient index.
        if (!isArrivalRequest) {
            // Start the check-in workflow through a web session
            startWebSessionLogin("Echeckin", parameters, true, organizationInfo.isExternal(), organizationInfo.getOrgId());
        } else {
            // Start the echeckin workflow for the patientIndex from the launching intent
            final int patientIndex = intent.getIntExtra("geofence#patientIndexKey", Session.getLocalUserIndex());
            setCurrentPatient(Session.getPatientAccess(patientIndex));
            startWebServiceLogin("Echeckin", parameters, true, patientIndex);
        }
    }

    private boolean isJsResultTrue(String value) {
        // Treats the string from evaluateJavascript as true unless it is null, "false", "0",
        // "null" or empty. The probe script returns a boolean, so in practice this compares "true"
        // with "false".
        return value != null && !value.equals("false") && !value.equals("0") && !value.equals("null") && !value.equals("");
    }

    @Override
    protected void cancelWorkflowAndFinish() {
        // Let the page handle the back action if it provides an onMobileBack handler
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls must run on the UI thread. The probe checks whether
                // window.EpicPx.MobileIntegration.onMobileBack exists. If it does, the page
                // handles back; otherwise the user is logged out and the activity finishes.
                webView.evaluateJavascript("(function(){if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { return true } return false})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (isJsResultTrue(value)) {
                            evaluateScript("javascript:(function(){window.EpicPx.MobileIntegration.onMobileBack()})()");
                        } else {
                            logoutAndFinish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean shouldShowMenu() {
        // The menu is never shown for check-in.
        return false;
    }

    @Override
    protected String getCancelWorkflowCountScript() {
        // Returns 1 if any visible element with the classes button and cancelworkflow has display
        // other than none, and 0 otherwise. It also returns 0 if the script throws, for example
        // when jQuery's $ is not defined.
        return "(function(){" +
                "try{" +
                "var n=0;" +
                "$('.button.cancelworkflow').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});" +
                "return n;" +
                "}catch(err){return 0;}" +
                "})()";
    }

    // Return true if the web page contains an ECheckinComplete which indicates that the ECheckin is completed.
    @Override
    protected String getContinueLaterScript() {
        // The superclass expression comes first, so its value is used when it is truthy. If it is
        // not, the result falls back to the count of echeckincomplete elements, where 0 is falsy.
        return super.getContinueLaterScript()
                + "||" + "document.getElementsByClassName('echeckincomplete').length";
    }

    /**
     * The empty override skips the superclass's close-button setup.
     */
    @Override
    protected void setupCloseButton() {}
}
