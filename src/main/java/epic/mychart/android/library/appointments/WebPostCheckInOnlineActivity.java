/*
 * Shows the appointment details page, with eCheckInConfirm=1, in a JavaScript web view after
 * online check-in. The factory packs the CSN and organization into the Intent. parseIntent reads
 * them, uses a default organization when none was given, and starts a web-session login for
 * "ApptDetails". A missing CSN shows a toast and finishes instead of loading. Back always logs out
 * and finishes.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which shows the appointment details page after online check in
 */
public class WebPostCheckInOnlineActivity extends JavaScriptWebViewActivity {
    public static Intent createPostCheckInIntent(Context context, String apptIndex, OrganizationInfo organizationInfo) {
        // Returns null for a null context or a null or empty index; organizationInfo may be null
        // and is replaced in parseIntent.
        if (context == null || StringUtils.isNullOrEmpty(apptIndex)) {
            return null;
        }

        Intent intent = new Intent(context, WebPostCheckInOnlineActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptcsnkey", apptIndex);
        intent.putExtra("epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptorgkey", organizationInfo);
        return intent;
    }

    @Override
    protected void initLoadingViews() {
        setNavigationMode(-1);
        setTitle(customTitle);
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        // Setup the navigation bar, title, loading views with the title, etc.
        buttonType = 0;
        // Sets the title
        customTitle = getString(R.string.wp_futureappointment_additionalstep_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        String contactCsn = intent.getStringExtra("epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptcsnkey");
        // Get the organizationInfo from the intent, supporting a null value
        OrganizationInfo orgInfo = intent.getParcelableExtra("epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptorgkey");
        if(orgInfo == null) {
            organizationInfo = new OrganizationInfo(false);
        } else {
            organizationInfo = orgInfo;
        }

        // Unlike check-in, a missing CSN gives a short toast and closes the activity rather than
        // showing an in-page error.
        if (StringUtils.isNullOrEmpty(contactCsn)) {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Setup the parameters
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter("csn", contactCsn));
        parameters.add(new Parameter("eCheckInConfirm", "1"));
        // Go to the appointment details page
        startWebSessionLogin("ApptDetails", parameters, true, organizationInfo.isExternal(), organizationInfo.getOrgId());
    }

    @Override
    protected void handleWorkflowParam(String url) {
        // Only sets the result flag and does not call super, so the workflow URL is not passed on
        // to the superclass's handling.
        setResultFlag(true);
    }

    @Override
    public boolean handleBackKey() {
        // Any back press logs out and finishes, with no page history or overlay handling;
        // returning true consumes the key.
        super.logoutAndFinish();
        return true;
    }
}
