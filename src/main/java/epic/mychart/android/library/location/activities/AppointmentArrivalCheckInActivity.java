/*
 * Runs the arrival check-in flow: it is started with a patient context and check-in data passed as
 * parcelable extras, reads them back into fields, and hands both to the check-in fragment that the
 * base class adds as the root. If either value is missing after the intent is read, the activity
 * finishes. Cancelling from the root tells the manager's check-in listener, and destroying the
 * activity updates two shared flags in AppointmentLocationManager.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalCheckInFragment;
import epic.mychart.android.library.location.models.CheckInData;

public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity {

    private PatientContext patientContext;
    private CheckInData checkInData;

    public static Intent createIntent(Context context, PatientContext patientContext, CheckInData checkInData) {
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra("patientContext", patientContext);
        intent.putExtra("checkInData", checkInData);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls readIntent, so both fields are already set or still null when
        // this check runs.
        super.onCreate(savedInstanceState);
        if (patientContext == null || checkInData == null) {
            finish();
        }
    }

    @Override
    public Fragment createFragment() {
        // Called by the base onCreate only on a fresh start, after readIntent has run.
        return AppointmentArrivalCheckInFragment.newInstance(patientContext, checkInData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls run on every destroy, including a finish caused by missing extras, and they
        // write to state held by the manager rather than by this activity.
        AppointmentLocationManager.setArrivalCheckActive(false);
        AppointmentLocationManager.setUpdateInProgress(true);
    }

    @Override
    public void readIntent(@NonNull Intent intent) {
        if (intent.hasExtra("patientContext")) {
            patientContext = intent.getParcelableExtra("patientContext");
        }
        if (intent.hasExtra("checkInData")) {
            checkInData = intent.getParcelableExtra("checkInData");
        }
    }

    @Override
    public UserContext getUserContext() {
        return patientContext;
    }

    @Override
    public void onArrivalCancelled() {
        // The listener is read at cancel time and may be absent, in which case the cancellation is
        // not reported.
        AppointmentLocationManager.CheckInWorkflowListener listener = AppointmentLocationManager.getCheckInListener();
        if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }
    }

    @Override
    public boolean shouldShowMenu() {
        return false;
    }
}
