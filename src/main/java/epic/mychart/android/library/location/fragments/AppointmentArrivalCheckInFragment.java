/*
 * Sends a check-in request for the arrived appointment, using the patient index, appointment CSN
 * and self-arrival mechanism from its CheckInData argument. On success, a host that is an
 * IComponentHost replaces this page with ArrivalStatusFragment carrying the server response. On
 * failure a generic server error is shown and the button closes the activity.
 */
package epic.mychart.android.library.location.fragments;

import android.os.Bundle;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.ResultCallback;

/**
 * Checks the patient in for the appointment they arrived for, then hands the server's answer on to the
 * {@link ArrivalStatusFragment}.
 */
public class AppointmentArrivalCheckInFragment extends BaseCheckInFragment {
    public static AppointmentArrivalCheckInFragment newInstance(PatientContext patientContext, CheckInData checkInData) {
        AppointmentArrivalCheckInFragment fragment = new AppointmentArrivalCheckInFragment();
        // The patient context is stored under the base class's "userContext" key, and
        // getUserContext reads it back when the status page is built.
        Bundle args = createArguments(patientContext);
        args.putParcelable("checkInData", checkInData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void showArrivalStatus() {
        // Declared final so the callback below can hand the same check-in data to the status page;
        // it must have been supplied through newInstance.
        final CheckInData checkInData = getArguments().getParcelable("checkInData");
        setHeaderIcon(R.drawable.calendar_with_shadow);
        showIcon(R.drawable.locationpin_with_shadow);
        AppointmentService.checkInAppointment(checkInData.getPatient().getPatientIndex(), checkInData.getAppointmentCsn(),
                AppointmentLocationManager.SelfArrivalMechanism.getValue(checkInData.getSelfArrivalMechanism()),
                new ResultCallback<CheckInAppointmentResponse>() {
                    @Override
                    public void onSuccess(CheckInAppointmentResponse response) {
                        // A host that is not an IComponentHost, or a detached fragment whose
                        // getActivity is null, gets no navigation, and the response goes unused.
                        if (getActivity() instanceof IComponentHost) {
                            ((IComponentHost) getActivity()).navigateToComponent(
                                    ArrivalStatusFragment.newInstance(getUserContext(), checkInData, response), NavigationType.REPLACEMENT);
                        }
                    }

                    @Override
                    public void onFailure(ServiceError error) {
                        // Skips UI work when the response arrives after the fragment has left its
                        // activity, since getString and requireActivity throw in that state.
                        if (isAdded()) {
                            showMessage(null, getString(R.string.wp_generic_servererror), getString(R.string.wp_generic_ok), null, null);
                            // Only the primary button gets an action; showMessage was given null
                            // secondary text, so the secondary button stays hidden.
                            setPrimaryAction(v -> requireActivity().finish(), null, null);
                        }
                    }
                });
    }
}
