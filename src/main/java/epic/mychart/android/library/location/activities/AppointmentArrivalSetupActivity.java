/*
 * Runs the arrival setup flow, in which the user is asked about location access for appointment
 * arrival. createIntent gives an intent only for access results that make the setup worth showing;
 * the root fragment is either the permissions screen or the settings screen, depending on
 * LocationUtil. Permission outcomes come back through onStatusChanged: granting starts a location
 * refresh, and declining or cancelling notifies the manager with null and shows a reminder toast.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.LocationTracker;
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsFragment;
import epic.mychart.android.library.location.fragments.AppointmentArrivalSettingsFragment;
import epic.mychart.android.library.location.interfaces.ArrivalStatusListener;
import epic.mychart.android.library.utilities.LocationUtil;

public class AppointmentArrivalSetupActivity extends AppointmentArrivalActivity implements ArrivalStatusListener {
    private UserContext userContext;

    public static Intent createIntent(Context context, UserContext userContext) {
        // Any access result other than the three listed gives a null intent, so callers must check
        // for null before starting it.
        AccessResult accessResult = AppointmentLocationManager.getAccessResult(context);
        boolean shouldDisplay = (accessResult == AccessResult.ACCESS_ALLOWED ||
                accessResult == AccessResult.FEATURE_SETTING_DISABLED ||
                accessResult == AccessResult.MISSING_APP_PERMISSION);
        if (!shouldDisplay) {
            return null;
        }
        Intent intent = new Intent(context, AppointmentArrivalSetupActivity.class);
        intent.putExtra("userContext", userContext);
        return intent;
    }

    @Override
    public void onStatusChanged(boolean isGranted) {
        if (isGranted) { //Permissions were accepted
            LocationTracker locationTracker = LocationTracker.getInstance(this);
            // The callback comes from the manager, so the fresh location is handled there rather
            // than in this activity.
            locationTracker.refreshLocation(AppointmentLocationManager.getLocationCallback(this));
        } else { //Permissions were declined
            AppointmentLocationManager.notifyUpdated(this, null);
            ToastUtil.makeText(this, R.string.wp_appointment_arrival_decline_reminder, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // Only results for request code 3101 send the local broadcast, which reaches receivers in
        // this app process that are registered for this action.
        if (requestCode == 3101) {
            Intent notifyIntent = new Intent("epic.mychart.android.library.location.PermissionUpdated");
            LocalBroadcastManager.getInstance(this).sendBroadcast(notifyIntent);
        }
        super.onActivityResultReceived(requestCode, resultCode, data);
    }

    @Override
    public void readIntent(@NonNull Intent intent) {
        // No hasExtra check is made, so a missing extra leaves userContext null and the base class
        // then skips the theme.
        userContext = intent.getParcelableExtra("userContext");
    }

    @Override
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public void onArrivalCancelled() {
        // Leaving from the root fragment counts as a decline, so the same notify-and-toast path
        // runs.
        onStatusChanged(false);
    }

    @Override
    public Fragment createFragment() {
        if (LocationUtil.usesPermissionsScreen()) {
            //create fragment for location permissions
            return AppointmentArrivalPermissionsFragment.newInstance(userContext);
        } else {
            //create fragment for settings
            return AppointmentArrivalSettingsFragment.newInstance(userContext);

        }
    }
}
