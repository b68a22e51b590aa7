/*
 * Explains arrival monitoring and, when the patient taps enable, asks for location permissions one
 * at a time through an activity result launcher. After each grant it loops back through
 * requestLocationPermission until nothing is missing. Every path ends in notifyStatus, which saves
 * the arrival setting, tells an ArrivalStatusListener host and finishes the activity.
 */
package epic.mychart.android.library.location.fragments;

import android.Manifest;
import android.content.Context;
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
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; registering later throws.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    public static AppointmentArrivalPermissionsFragment newInstance(UserContext userContext) {
        AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();
        fragment.setArguments(createArguments(userContext));
        return fragment;
    }

    @Override
    void showArrivalStatus() {
        Context context = requireContext();
        showMessage(AppointmentPermissionHelper.INSTANCE.getTitleText(context),
                AppointmentPermissionHelper.INSTANCE.getInstructionsText(context),
                AppointmentPermissionHelper.INSTANCE.getEnableButtonText(context),
                AppointmentPermissionHelper.INSTANCE.getDeclineButtonText(context), null);
        showIcon(R.drawable.locationpin_with_shadow);
        // Enable starts the permission chain; decline records the setting as off without asking
        // for anything.
        setPrimaryAction(v -> requestLocationPermission(), v -> notifyStatus(false), null);
    }

    /** Asks for precise location first, then for location all the time; with both granted arrival is on. */
    private void requestLocationPermission() {
        // Example: with fine location missing, the first tap asks for ACCESS_FINE_LOCATION. A
        // grant calls back here, and if the status now reads
        // MISSING_BACKGROUND_LOCATION_PERMISSION, ACCESS_BACKGROUND_LOCATION is requested next.
        // Once no prerequisite is missing, true is reported.
        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        if (!AppointmentPermissionHelper.INSTANCE.isLocationPrerequisiteMissing(status)) {
            notifyStatus(true);
        } else if (status == LocationUtil.LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION) {
            permissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void onPermissionResult(boolean isGranted) {
        // A grant re-reads the status instead of assuming the next step, and a denial at any step
        // ends the flow with false.
        if (isGranted) {
            requestLocationPermission();
        } else {
            notifyStatus(false);
        }
    }

    private void notifyStatus(boolean isGranted) {
        // Saves the outcome, then notifies a listening host, then finishes; a detached fragment
        // only saves the setting.
        LocationUtil.setAppointmentArrivalSetting(isGranted);
        if (getActivity() instanceof ArrivalStatusListener) {
            ((ArrivalStatusListener) getActivity()).onStatusChanged(isGranted);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
