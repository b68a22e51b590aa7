package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.AppointmentsXmlParser;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * The patient's upcoming appointments, as read from the server; given a plain CSN, only that appointment.
 */
public class FutureAppointmentFragment extends Fragment {
    private static final String CSN = "csn";
    private static final String CSN_ENCRYPTED = "csnEncrypted";
    private static final String ORGANIZATION = "organization";
    private static final String APPOINTMENT = "appointment";
    private static final String JUST_SCHEDULED = "justScheduledDetails";

    private LinearLayout container;

    public static boolean isAvailable(int patientIndex) {
        return Session.patientAtHasCategory("APPTREVIEW", patientIndex);
    }

    public static boolean isAppointmentDetailsAvailable() {
        return Session.currentPatientHasCategory("APPTDETAILS");
    }

    public static Intent makeFutureAppointmentIntent(Context context) {
        return createDetailsIntent(context, null, false, null, null, null);
    }

    public static Intent makeIntent(Context context, String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo,
                                    Appointment appointment, JustScheduledDetails justScheduledDetails) {
        return createDetailsIntent(context, csn, isCsnEncrypted, organizationInfo, appointment, justScheduledDetails);
    }

    public static Intent createDetailsIntent(Context context, String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo,
                                             Appointment appointment, JustScheduledDetails justScheduledDetails) {
        FutureAppointmentFragment fragment = new FutureAppointmentFragment();
        Bundle args = new Bundle();
        args.putString(CSN, csn);
        args.putBoolean(CSN_ENCRYPTED, isCsnEncrypted);
        args.putParcelable(ORGANIZATION, organizationInfo);
        args.putParcelable(APPOINTMENT, appointment);
        args.putParcelable(JUST_SCHEDULED, justScheduledDetails);
        fragment.setArguments(args);
        return ComponentActivity.makeIntent(context, fragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        container = new LinearLayout(inflater.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        scrollView.addView(container);
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        JustScheduledDetails justScheduled = args.getParcelable(JUST_SCHEDULED);
        AppointmentTextBuilder.JustScheduledMessage message = AppointmentTextBuilder.getJustScheduledMessage(justScheduled, args.getString(CSN) != null);
        if (message.message != null) {
            addText(message.message.getString(requireContext()), 18);
        }
        Appointment appointment = args.getParcelable(APPOINTMENT);
        if (appointment != null) {
            showAppointment(appointment);
        } else if (Session.getCurrentPatientAccess() != null) {
            loadAppointments(Session.getCurrentPatientAccess().getPatientIndex());
        }
    }

    private void loadAppointments(int patientIndex) {
        AppointmentService.getFutureAppointments(patientIndex, new AppointmentService.AppointmentServiceCallback() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null) {
                    return;
                }
                AppointmentsXmlParser parser = new AppointmentsXmlParser();
                try {
                    parser.parseFromXml(JsonUtil.createParser(response), "GetFutureAppointmentsResponse");
                } catch (Exception e) {
                    addText(getString(epic.mychart.android.library.R.string.wp_generic_data_cannot_be_loaded_message), 16);
                    return;
                }
                Bundle args = requireArguments();
                String csn = args.getBoolean(CSN_ENCRYPTED) ? null : args.getString(CSN);
                for (Appointment appointment : parser.getAppointments()) {
                    if (csn == null || csn.equals(appointment.getCsn())) {
                        showAppointment(appointment);
                    }
                }
            }

            @Override
            public void onError(ServiceError error) {
                if (getContext() != null) {
                    addText(getString(epic.mychart.android.library.R.string.wp_generic_data_cannot_be_loaded_message), 16);
                }
            }
        });
    }

    private void showAppointment(Appointment appointment) {
        addText(appointment.getVisitTypeTitle(requireContext()), 18);
        addText(AppointmentTextBuilder.getAppointmentTimeText(requireContext(), appointment), 14);
        String place = appointment.getDepartmentOrProviderName();
        if (place != null) {
            addText(place, 14);
        }
    }

    private void addText(String text, int size) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        textView.setTextSize(size);
        container.addView(textView);
    }
}
