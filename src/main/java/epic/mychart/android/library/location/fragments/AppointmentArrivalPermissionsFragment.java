package epic.mychart.android.library.location.fragments;

import android.Manifest;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.interfaces.ArrivalStatusListener;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * Asks for the location permission that arrival monitoring needs and tells the host activity the outcome.
 */
public class AppointmentArrivalPermissionsFragment extends BaseCheckInFragment {
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::notifyStatus);

    public static AppointmentArrivalPermissionsFragment newInstance(UserContext userContext) {
        AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();
        fragment.setArguments(createArguments(userContext));
        return fragment;
    }

    @Override
    void showArrivalStatus() {
        showMessage(getString(R.string.wp_appointment_arrival_permissions_activity_title),
                getString(R.string.wp_appointment_arrival_permissions_activity_instructions),
                getString(R.string.wp_appointment_arrival_enable_button),
                getString(R.string.wp_appointment_arrival_decline_button), null);
        showIcon(R.drawable.locationpin_with_shadow);
        setPrimaryAction(v -> permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION),
                v -> notifyStatus(false), null);
    }

    private void notifyStatus(boolean isGranted) {
        LocationUtil.setAppointmentArrivalSetting(isGranted);
        if (getActivity() instanceof ArrivalStatusListener) {
            ((ArrivalStatusListener) getActivity()).onStatusChanged(isGranted);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
