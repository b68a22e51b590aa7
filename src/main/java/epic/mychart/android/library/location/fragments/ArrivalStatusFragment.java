/*
 * Shows the result of an appointment arrival check-in and lets the user take the next step.
 * newInstance packs the user context, the check-in data and the server's check-in response into
 * the arguments. showArrivalStatus reads them back, picks the icon, title, message and button text
 * from the arrival status, and wires the button to handleCheckIn. The button either opens web
 * eCheckin or records the arrival and broadcasts APPOINTMENT_ARRIVAL_STATUS_CHANGED, and then
 * finishes the host activity. handleCheckIn sets the shared checkedIn flag so that onDestroy does
 * not record and broadcast the arrival itself.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebAppUtil;

/**
 * A fragment that displays arrival status information
 * after a user attempts to check into an appointment
 */
public class ArrivalStatusFragment extends BaseCheckInFragment {

    /**
     * The two keys written here must match the keys read in getCheckInData and getCheckInResponse;
     * the bundle starts as the one createArguments builds for the user context.
     */
    public static ArrivalStatusFragment newInstance(UserContext userContext, CheckInData checkInData, CheckInAppointmentResponse checkInResponse) {
        ArrivalStatusFragment fragment = new ArrivalStatusFragment();

        Bundle args = createArguments(userContext);
        args.putParcelable("checkInData", checkInData);
        args.putParcelable("checkInResponse", checkInResponse);

        fragment.setArguments(args);

        return fragment;
    }

    private void handleCheckIn(boolean isEcheckin) {
        // Set before either branch so that onDestroy, which runs once finishHost ends the
        // activity, skips its automatic arrival recording; on the eCheckin path the arrival is
        // therefore never recorded here.
        checkedIn = true;
        if (isEcheckin) {
            // if the appointment is eligible for eCheckin then open eCheckin for it
            Intent intent = WebCheckInOnlineActivity.createGeofenceCheckInIntent(getContext(), getCheckInData().getAppointmentCsn(), getCheckInData().getPatient().getPatientIndex());
            startActivity(intent);
        }
        else {
            // otherwise record the arrival and broadcast that the arrival status changed
            AppointmentLocationManager.checkArrival(getContext());
            // The broadcast needs an attached activity for its context; when detached, the arrival
            // is still recorded but no broadcast is sent.
            if(getActivity() != null) {
                Intent intent = new Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
        // Runs on both paths, so the host activity closes even right after launching eCheckin.
        finishHost();
    }

    private void finishHost() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns null after reporting when the fragment has no arguments; showArrivalStatus treats a
     * null result as a reason to close the host.
     */
    private CheckInData getCheckInData() {
        if (getArguments() == null) {
            FragmentErrorReporter.reportMissingArguments(getId());
            return null;
        }
        return getArguments().getParcelable("checkInData");
    }

    /**
     * Same contract as getCheckInData, for the response stored under checkInResponse.
     */
    private CheckInAppointmentResponse getCheckInResponse() {
        if (getArguments() == null) {
            FragmentErrorReporter.reportMissingArguments(getId());
            return null;
        }
        return getArguments().getParcelable("checkInResponse");
    }

    /**
     * True once the user pressed the next-step button; onDestroy reads it to decide whether to
     * record the arrival itself.
     */
    private boolean checkedIn;
    /**
     * Whether the location pin to status icon pair has been shown; saved under hasAnimatedKey so a
     * recreated fragment shows only the final icon.
     */
    private boolean hasAnimated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored fragment carries the flag; a fresh one keeps hasAnimated false and shows
        // the icon pair.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("hasAnimatedKey")) {
                hasAnimated = savedInstanceState.getBoolean("hasAnimatedKey");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!checkedIn) {
            // if the user did not confirm their arrival, record it automatically
            AppointmentLocationManager.checkArrival(getContext());
            if(getActivity() != null) {
                Intent intent = new Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("hasAnimatedKey", hasAnimated);
    }

    @Override
    void showArrivalStatus() {
        CheckInData checkInData = getCheckInData();
        CheckInAppointmentResponse checkInResponse = getCheckInResponse();

        // Without both arguments nothing can be shown, so the host is closed instead.
        if (checkInData == null || checkInResponse == null) {
            finishHost();
            return;
        }

        // eCheckin is offered only when the response allows it, the ECHECKIN feature is on for
        // this patient, the web app is available and the status is not SIT_DOWN; a SIT_DOWN
        // response therefore always gives false.
        final boolean isEcheckin = checkInResponse.isECheckInEligible()
                && Session.isFeatureAvailable("ECHECKIN", checkInData.getPatient().getPatientIndex())
                && WebAppUtil.isWebAppAvailable()
                && checkInResponse.getArrivalStatus() != CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN;

        int iconToShow;
        String message;
        String buttonText;
        String title;

        // SIT_DOWN means arrival is complete and shows a green check with an OK button; every
        // other status shows the blue arrow and the extra-steps title, with eCheckin wording only
        // when isEcheckin is true.
        switch (checkInResponse.getArrivalStatus()) {
            case SIT_DOWN:
                iconToShow = R.drawable.greencheck_with_shadow;
                message = getString(R.string.wp_appointment_arrival_nextstep_checkedin_message);
                buttonText = getString(R.string.wp_generic_ok);
                title = getString(R.string.wp_appointment_arrival_nextstep_title);
                break;
            default:
                iconToShow = R.drawable.bluearrow_with_shadow;
                title = getString(R.string.wp_appointment_arrival_next_step_extra_steps_title);

                if (isEcheckin) {
                    // The custom eCheckin name is substituted into both the message and the button
                    // label.
                    message = getString(R.string.wp_appointment_arrival_next_step_echeckin_message, CustomStrings.getCustomString(getContext(), CustomStrings.StringType.ECHECKIN));
                    buttonText = getString(R.string.wp_appointment_arrival_echeckin_yes, CustomStrings.getCustomString(getContext(), CustomStrings.StringType.ECHECKIN));
                } else {
                    message = getString(R.string.wp_appointment_arrival_nextstep_default_message);
                    buttonText = getString(R.string.wp_generic_ok);
                }
                break;
        }

        // A non-empty server message replaces whichever message the switch chose, while the title,
        // icon and button text stay as chosen.
        if (!StringUtils.isNullOrEmpty(checkInResponse.getMessage())) {
            // there is a custom message for this arrival status
            message = checkInResponse.getMessage();
        }

        showMessage(title, message, buttonText, null, null);
        setHeaderIcon(R.drawable.calendar_with_shadow);
        // The first showing goes from the location pin to the status icon and then sets
        // hasAnimated; later calls, including after recreation, show only the status icon.
        if (hasAnimated) {
            showIcon(iconToShow);
        } else {
            showIconPair(R.drawable.locationpin_with_shadow, iconToShow);
            hasAnimated = true;
        }
        // The lambda captures isEcheckin as computed now, so the button's behavior matches the
        // text just shown.
        setPrimaryAction((View v) -> onNextStepClicked(isEcheckin, v), null, null);
    }

    private void onNextStepClicked(boolean isEcheckin, View v) {
        handleCheckIn(isEcheckin);
    }
}
