/*
 * Shows the arrival setting with enable and decline buttons. Either tap saves the choice through
 * LocationUtil, passes it to a host that implements ArrivalStatusListener and finishes the
 * activity, without requesting any permission.
 */
package epic.mychart.android.library.location.fragments;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.interfaces.ArrivalStatusListener;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * Turns the appointment arrival setting on or off and tells the host activity the choice.
 */
public class AppointmentArrivalSettingsFragment extends BaseCheckInFragment {
    public static AppointmentArrivalSettingsFragment newInstance(UserContext userContext) {
        AppointmentArrivalSettingsFragment fragment = new AppointmentArrivalSettingsFragment();
        fragment.setArguments(createArguments(userContext));
        return fragment;
    }

    @Override
    void showArrivalStatus() {
        // Only the title differs from the permissions page; the instructions and button labels
        // come from the same AppointmentPermissionHelper calls.
        showMessage(getString(R.string.wp_appointment_arrival_setting_title),
                AppointmentPermissionHelper.INSTANCE.getInstructionsText(requireContext()),
                AppointmentPermissionHelper.INSTANCE.getEnableButtonText(requireContext()),
                AppointmentPermissionHelper.INSTANCE.getDeclineButtonText(requireContext()), null);
        showIcon(R.drawable.locationpin_with_shadow);
        setPrimaryAction(v -> choose(true), v -> choose(false), null);
    }

    private void choose(boolean enabled) {
        LocationUtil.setAppointmentArrivalSetting(enabled);
        if (getActivity() instanceof ArrivalStatusListener) {
            ((ArrivalStatusListener) getActivity()).onStatusChanged(enabled);
        }
        // A detached fragment still saves the choice, but it has no activity to notify or finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
