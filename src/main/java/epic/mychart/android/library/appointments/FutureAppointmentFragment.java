/*
 * Hosted in a ComponentActivity by the intent builders, with every input carried in its arguments
 * bundle. onViewCreated picks one of three paths: show a passed appointment at once, fetch one by
 * CSN, or fetch and list all upcoming ones. Server responses come back through AppointmentService
 * callbacks and are parsed as XML before anything is added to one shared vertical container.
 * shownAppointment is the state that the refresh receiver and onActivityResult use to tell details
 * from list mode; only showDetails sets it. This fragment is also the DetailsListener for the
 * sections, launching check-in, questionnaires, video and scheduling screens and following up on
 * their results.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.AppointmentsXmlParser;
import epic.mychart.android.library.appointments.ViewModels.AppointmentDetailsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionState;
import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailsSectionType;
import epic.mychart.android.library.appointments.ViewModels.SectionViewModel;
import epic.mychart.android.library.appointments.Views.WhileYouWaitSectionBindable;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.Session;

import org.xmlpull.v1.XmlPullParser;

/**
 * The patient's upcoming appointments, as read from the server; tapping one opens its details. Given a CSN (plain or
 * encrypted) or an appointment, the details of that appointment, built from its {@link FutureDetailsSectionType}s.
 * While shown, both are read again when eCheck-In asks for the appointments to be refreshed.
 */
public class FutureAppointmentFragment extends Fragment implements AppointmentDetailsViewModel.DetailsListener {
    /**
     * Keys of the arguments bundle, filled by createDetailsIntent and read back in onViewCreated,
     * the refresh receiver and getOrganization; JUST_SCHEDULED is also the extra name read from
     * the scheduling result.
     */
    private static final String CSN = "csn";
    private static final String CSN_ENCRYPTED = "csnEncrypted";
    private static final String ORGANIZATION = "organization";
    private static final String APPOINTMENT = "appointment";
    private static final String JUST_SCHEDULED = "justScheduledDetails";
    /**
     * Request codes that let onActivityResult tell which launched screen returned.
     */
    private static final int REQUEST_ECHECKIN = 1;
    private static final int REQUEST_SCHEDULING = 2;

    /**
     * Root of all shown content, created in onCreateView; list rows, section views and error texts
     * are all appended here.
     */
    private LinearLayout container;
    /**
     * Null while the list is shown or details are still loading.
     */
    private Appointment shownAppointment;
    /** The shown appointment again by its CSN, or the list's rows again (details still loading get the new state anyway). */
    private final BroadcastReceiver refresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int patientIndex = Session.getCurrentPatientAccess().getPatientIndex();
            // Details mode reloads by the shown appointment's own CSN and passes false, so an
            // encrypted CSN from the arguments is not reused.
            if (shownAppointment != null) {
                loadDetails(patientIndex, shownAppointment.getCsn(), false, requireArguments().getParcelable(JUST_SCHEDULED));
            } else if (requireArguments().getString(CSN) == null) {
                // Old rows are cleared first because loadAppointments only appends; this also
                // removes the just-scheduled title added in onViewCreated.
                container.removeAllViews();
                loadAppointments(patientIndex);
            }
        }
    };

    /**
     * The list needs the APPTREVIEW category for the patient at that index.
     */
    public static boolean isAvailable(int patientIndex) {
        return Session.patientAtHasCategory("APPTREVIEW", patientIndex);
    }

    /**
     * Unlike isAvailable, this checks the current patient rather than a given index.
     */
    public static boolean isAppointmentDetailsAvailable() {
        return Session.currentPatientHasCategory("APPTDETAILS");
    }

    /**
     * No CSN and no appointment, so onViewCreated takes the list path.
     */
    public static Intent makeFutureAppointmentIntent(Context context) {
        return createDetailsIntent(context, null, false, null, null, null);
    }

    public static Intent makeIntent(Context context, String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo,
                                    Appointment appointment, JustScheduledDetails justScheduledDetails) {
        return createDetailsIntent(context, csn, isCsnEncrypted, organizationInfo, appointment, justScheduledDetails);
    }

    /**
     * Every argument goes into the bundle even when null, so onViewCreated can decide its path
     * from what is present.
     */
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
        // The view is built in code: a vertical LinearLayout inside a ScrollView so that a long
        // list or many sections can scroll.
        ScrollView scrollView = new ScrollView(inflater.getContext());
        container = new LinearLayout(inflater.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels; on a density of 2.0 this gives 32 px on each side.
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
        Appointment appointment = args.getParcelable(APPOINTMENT);
        String csn = args.getString(CSN);
        // A passed appointment is shown without a server call even when a CSN is also set;
        // otherwise a CSN loads details; otherwise the list loads.
        if (appointment != null) {
            showDetails(appointment, justScheduled);
        } else if (Session.getCurrentPatientAccess() == null) {
            return;
        } else if (csn != null) {
            loadDetails(Session.getCurrentPatientAccess().getPatientIndex(), csn, args.getBoolean(CSN_ENCRYPTED), justScheduled);
        } else {
            // Only the title is added, above the rows that arrive later; the subtitle requested by
            // passing false is not shown.
            AppointmentTextBuilder.JustScheduledMessage message = AppointmentTextBuilder.getJustScheduledMessage(justScheduled, false);
            if (message.message != null) {
                addText(message.message.getString(requireContext()), 18);
            }
            loadAppointments(Session.getCurrentPatientAccess().getPatientIndex());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a refresh sent while the fragment is stopped does not
        // reach it.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refresh,
                new IntentFilter("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registration in onStart; both must change together.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refresh);
    }

    /**
     * May be null; it is passed unchanged to the service and to every launched screen.
     */
    private OrganizationInfo getOrganization() {
        return requireArguments().getParcelable(ORGANIZATION);
    }

    private void loadAppointments(int patientIndex) {
        AppointmentService.getFutureAppointments(patientIndex, new AppointmentService.AppointmentServiceCallback() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached; with no context there is
                // nothing to add to, so it is dropped.
                if (getContext() == null) {
                    return;
                }
                AppointmentsXmlParser parser = new AppointmentsXmlParser();
                try {
                    // Any parse failure shows a single error text and no rows, because the loop
                    // below is skipped.
                    parser.parseFromXml(JsonUtil.createParser(response), "GetFutureAppointmentsResponse");
                } catch (Exception e) {
                    addText(getString(epic.mychart.android.library.R.string.wp_generic_data_cannot_be_loaded_message), 16);
                    return;
                }
                // An empty result adds no rows and no message.
                for (Appointment appointment : parser.getAppointments()) {
                    showAppointment(appointment);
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

    /**
     * Loads the appointment of the CSN (the server resolves an encrypted one), of the organization given.
     */
    private void loadDetails(int patientIndex, String csn, boolean isCsnEncrypted, final JustScheduledDetails justScheduled) {
        // Uses the organization from the arguments, the same one later passed to the check-in and
        // scheduling screens.
        AppointmentService.getAppointmentDetails(patientIndex, csn, isCsnEncrypted, getOrganization(), new AppointmentService.AppointmentServiceCallback() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null) {
                    return;
                }
                Appointment appointment = new Appointment();
                try {
                    XmlPullParser parser = JsonUtil.createParser(response);
                    // Scans events until the first Appointment start tag, matched regardless of
                    // case; only that one is parsed and shown, and returning skips the error text
                    // below.
                    while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG && "Appointment".equalsIgnoreCase(parser.getName())) {
                            appointment.parseFromXml(parser, "Appointment");
                            showDetails(appointment, justScheduled);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // shown below as not loaded
                }
                // Reached when the document has no Appointment element or parsing threw.
                addText(getString(epic.mychart.android.library.R.string.wp_generic_data_cannot_be_loaded_message), 16);
            }

            @Override
            public void onError(ServiceError error) {
                if (getContext() != null) {
                    addText(getString(epic.mychart.android.library.R.string.wp_generic_data_cannot_be_loaded_message), 16);
                }
            }
        });
    }

    /**
     * A row of the list; tapping it opens the appointment's details.
     */
    private void showAppointment(final Appointment appointment) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // 8dp above and below each row, converted with the screen density.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        row.addView(makeText(appointment.getVisitTypeTitle(requireContext()), 18));
        row.addView(makeText(AppointmentTextBuilder.getAppointmentTimeText(requireContext(), appointment), 14));
        String place = appointment.getDepartmentOrProviderName();
        // The department or provider line is left out when null.
        if (place != null) {
            row.addView(makeText(place, 14));
        }
        // Opens a new details screen carrying the appointment itself, so it shows at once; its CSN
        // is plain, hence false.
        row.setOnClickListener(v -> startActivity(makeIntent(requireContext(), appointment.getCsn(), false, getOrganization(), appointment, null)));
        container.addView(row);
    }

    /**
     * The details: each section of {@link FutureDetailsSectionType} the appointment calls for, in order, in its own
     * view with its own view model filled from the appointment's state.
     */
    private void showDetails(Appointment appointment, JustScheduledDetails justScheduled) {
        // Recorded before building so that a later refresh or activity result refers to this
        // appointment.
        shownAppointment = appointment;
        // Clears earlier content, such as a previous rendering being replaced after a refresh.
        container.removeAllViews();
        // One state object is shared by every section, and it receives this fragment as the
        // listener.
        AppointmentSectionState state = new AppointmentSectionState(appointment, justScheduled, this);
        // Enum declaration order sets the on-screen order of the sections.
        for (FutureDetailsSectionType type : FutureDetailsSectionType.values()) {
            if (!type.shouldDisplaySection(state)) {
                continue;
            }
            WhileYouWaitSectionBindable sectionView;
            SectionViewModel viewModel;
            try {
                // The classes come from the enum constant, so a new constant's classes must have
                // the constructor shapes named in the error below.
                sectionView = type.getSectionViewClass().getDeclaredConstructor(Context.class).newInstance(requireContext());
                viewModel = type.getSectionViewModelClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class assigned to the FutureDetailsSectionType enum that cannot be instantiated.
                throw new Error("FutureAppointmentFragment - section views need a constructor taking a Context and "
                        + "section view models one without parameters.", e);
            }
            // The state is set before the view model is handed to the view.
            viewModel.setSectionState(state);
            // The casts assume the view model class extends BaseSectionViewModel and the view
            // class is a View.
            sectionView.setViewModel((BaseSectionViewModel) viewModel);
            container.addView((View) sectionView);
        }
    }

    @Override
    public void onCheckInRequested(Appointment appointment) {
        // Started for a result so that onActivityResult can follow up a finished check-in.
        startActivityForResult(WebCheckInOnlineActivity.createCheckInIntent(requireContext(), appointment.getCsn(), getOrganization(),
                appointment.isInAdmissionCategory(), false, appointment.hasEVisit()), REQUEST_ECHECKIN);
    }

    @Override
    public void onQuestionnairesRequested(Appointment appointment) {
        Intent intent = WebAppointmentQuestionnairesActivity.createQuestionnairesIntent(requireContext(), appointment.getCsn(), getOrganization());
        // A null intent opens nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onStartVideoRequested(Appointment appointment) {
        // An empty telemedicine URL opens nothing.
        if (!appointment.getTelemedicineUrl().isEmpty()) {
            startActivity(TitledWebViewActivity.createIntent(requireContext(), appointment.getTelemedicineUrl(), null));
        }
    }

    @Override
    public void onJustScheduledBannerClicked(Appointment appointment) {
        // Started for a result so that the newly scheduled appointment can be shown once
        // scheduling returns.
        startActivityForResult(WebSchedulingActivity.createSchedulingIntent(requireContext(), appointment.getTicketId(), null, null,
                getOrganization(), WebSchedulingActivity.SchedulingLaunchedFrom.VISITDETAILS), REQUEST_SCHEDULING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and only in details mode.
        if (resultCode != Activity.RESULT_OK || shownAppointment == null) {
            return;
        }
        // The post check-in screen opens only when the shown appointment still requires additional
        // steps, and a null intent opens nothing.
        if (requestCode == REQUEST_ECHECKIN && shownAppointment.isAdditionalStepsRequired()) {
            // eCheck-In is done: the visit's remaining steps
            Intent intent = WebPostCheckInOnlineActivity.createPostCheckInIntent(requireContext(), shownAppointment.getCsn(), getOrganization());
            if (intent != null) {
                startActivity(intent);
            }
        } else if (requestCode == REQUEST_SCHEDULING && data != null && data.getStringExtra("eCSN") != null) {
            // the details of what was just scheduled
            startActivity(createDetailsIntent(requireContext(), data.getStringExtra("eCSN"), true, getOrganization(), null,
                    data.getParcelableExtra(JUST_SCHEDULED)));
        }
    }

    /**
     * With a single argument, setTextSize takes scaled pixels, so the sizes used here follow the
     * user's font scale.
     */
    private TextView makeText(String text, int size) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        textView.setTextSize(size);
        return textView;
    }

    /**
     * Appends to container, so it must only be called once onCreateView has run.
     */
    private void addText(String text, int size) {
        container.addView(makeText(text, size));
    }
}
