package epic.mychart.android.library.location.fragments;

import android.os.Bundle;

import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * Tells the patient they have arrived for their appointment; confirming records the arrival.
 */
public class AppointmentArrivalCheckInFragment extends BaseCheckInFragment {
    public static AppointmentArrivalCheckInFragment newInstance(PatientContext patientContext, CheckInData checkInData) {
        AppointmentArrivalCheckInFragment fragment = new AppointmentArrivalCheckInFragment();
        Bundle args = createArguments(patientContext);
        args.putParcelable("checkInData", checkInData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void showArrivalStatus() {
        showMessage(getString(R.string.wp_appointment_arrival_nextstep_title),
                getString(R.string.wp_appointment_arrival_nextstep_default_message),
                getString(R.string.wp_generic_ok), null, null);
        setHeaderIcon(R.drawable.calendar_with_shadow);
        showIcon(R.drawable.locationpin_with_shadow);
        setPrimaryAction(v -> {
            AppointmentLocationManager.checkArrival(requireContext());
            requireActivity().finish();
        }, null, null);
    }
}
