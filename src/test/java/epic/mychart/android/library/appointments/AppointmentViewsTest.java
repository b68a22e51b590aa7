/*
 * Robolectric tests that parse appointment XML into an Appointment and check how the selection
 * dialogs, the video button view model and the wait-list row present it. parsed wraps one
 * appointment element in a GetFutureAppointmentsResponse envelope and returns the first
 * appointment parsed. show hosts a dialog in a fresh activity, drains the main looper and collects
 * the dialog's item rows. Each dialog test builds a listener that records the CSN or organization
 * it is handed, then clicks rows and compares the recorded list.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentsXmlParser;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.CopaySelectionDialog;
import epic.mychart.android.library.appointments.Views.EcheckinSelectionDialog;
import epic.mychart.android.library.appointments.Views.FutureDetailItemView;
import epic.mychart.android.library.appointments.Views.QuestionnaireSelectionDialog;
import epic.mychart.android.library.appointments.Views.WaitListDetailView;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** The appointment views and dialogs showing an appointment as the server sends it, and what a choice hands on. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentViewsTest {
    /**
     * Wraps the element in Appointments and the response root, then parses with the root name as
     * the expected tag. List.get(0) throws on an empty list, so each caller passes exactly one
     * top-level Appointment.
     */
    static Appointment parsed(String appointment) throws Exception {
        AppointmentsXmlParser parser = new AppointmentsXmlParser();
        parser.parseFromXml(JsonUtil.createParser("<GetFutureAppointmentsResponse><Appointments>" + appointment
                + "</Appointments></GetFutureAppointmentsResponse>"), "GetFutureAppointmentsResponse");
        return parser.getAppointments().get(0);
    }

    /**
     * A panel whose three components differ by copay. 501 and 503 carry an amount and 502 has
     * none, so the copay dialog should list two rows in that order.
     */
    private static final String PANEL = "<Appointment><CSN>500</CSN><DateTime>2030-05-01T09:00:00Z</DateTime><VisitType>Panel</VisitType>"
            + "<ComponentAppointments>"
            + "<Appointment><CSN>501</CSN><VisitType>Cardiology</VisitType><Copay><Amount>25.00</Amount></Copay></Appointment>"
            + "<Appointment><CSN>502</CSN><VisitType>Lab draw</VisitType></Appointment>"
            + "<Appointment><CSN>503</CSN><VisitType>Imaging</VisitType><Copay><Amount>40.00</Amount></Copay></Appointment>"
            + "</ComponentAppointments></Appointment>";

    /** Shows the dialog and returns its rows (the views between the separators). */
    private static List<FutureDetailItemView> show(AppointmentSelectionDialog<?, ?> selection) {
        // A fresh, fully set-up activity per call supplies the fragment manager that the dialog
        // fragment needs.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        selection.show(activity.getSupportFragmentManager(), "selection");
        // show only commits a fragment transaction. Idling the main looper runs it, so the dialog
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog is the dialog just shown. Its row layout holds separators as well as
        // item views, hence the instanceof filter below.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.wp_row_linear_layout);
        List<FutureDetailItemView> items = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof FutureDetailItemView) {
                items.add((FutureDetailItemView) rows.getChildAt(i));
            }
        }
        return items;
    }

    @Test
    public void copayDialogListsTheComponentsWithACopayAndHandsOnTheChosenOne() throws Exception {
        // The listener adds the CSN of each appointment it receives, so both the count and the
        // order of callbacks are checked.
        List<String> chosen = new ArrayList<>();
        List<FutureDetailItemView> copays = show(CopaySelectionDialog.newInstance(parsed(PANEL), new CopaySelectionDialog.CopaySelectionListener() {
            @Override
            public void onAppointmentChosen(Appointment appointment) {
                chosen.add(appointment.getCsn());
            }

            @Override
            public void onDismissed(AppointmentSelectionDialog dialog) {
            }
        }));
        // Only 501 and 503 have a copay, so there are two rows and 502 is left out.
        assertEquals(2, copays.size());
        assertEquals("Cardiology", ((TextView) copays.get(0).getChildAt(0)).getText().toString());
        // The expected amount is 40.00 formatted in the default locale's currency, so the check
        // holds in any locale. Child 0 of a row is its title and child 1 its amount.
        assertEquals(NumberFormat.getCurrencyInstance().format(new BigDecimal("40.00")),
                ((TextView) copays.get(1).getChildAt(1)).getText().toString());
        // Clicking the second row hands its component, CSN 503, to onAppointmentChosen.
        copays.get(1).performClick();
        assertEquals(List.of("503"), chosen);
    }

    @Test
    public void echeckinDialogChecksInOrOpensTheDetailsOfACompletedOne() throws Exception {
        List<String> checkIn = new ArrayList<>();
        List<String> details = new ArrayList<>();
        // The three components have eCheck-In status 3, 5 and 6. Only the first two get rows, and
        // the listener routes a clicked row either to onCheckIn or to onDetailsRequested.
        List<FutureDetailItemView> rows = show(EcheckinSelectionDialog.newInstance(parsed("<Appointment><CSN>600</CSN>"
                + "<DateTime>2030-05-01T09:00:00Z</DateTime><ComponentAppointments>"
                + "<Appointment><CSN>601</CSN><ECheckInStatus>3</ECheckInStatus></Appointment>"
                + "<Appointment><CSN>602</CSN><ECheckInStatus>5</ECheckInStatus></Appointment>"
                + "<Appointment><CSN>603</CSN><ECheckInStatus>6</ECheckInStatus></Appointment>"
                + "</ComponentAppointments></Appointment>"), new EcheckinSelectionDialog.EcheckinSelectionListener() {
            @Override
            public void onDetailsRequested(Appointment appointment) {
                details.add(appointment.getCsn());
            }

            @Override
            public void onCheckIn(Appointment appointment) {
                checkIn.add(appointment.getCsn());
            }

            @Override
            public void onDismissed(AppointmentSelectionDialog dialog) {
            }
        }));
        assertEquals(2, rows.size()); // eCheck-In not needed for the third
        // As the assertions below show, the first row (601) starts check-in and the second (602)
        // opens details.
        rows.get(0).performClick();
        rows.get(1).performClick();
        assertEquals(List.of("601"), checkIn);
        assertEquals(List.of("602"), details);
    }

    @Test
    public void videoButtonStartsTheVisitInItsWindowOffersATestBeforeAndNamesMissingHardware() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Camera and microphone are both reported present, so in the first three cases only the
        // server's join flags decide the button.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        StartVideoButtonViewModel button = new StartVideoButtonViewModel();
        String video = "<Appointment><CSN>700</CSN><DateTime>2030-05-01T09:00:00Z</DateTime><IsTelemedicine>true</IsTelemedicine>";

        // For a joinable visit, the button is available and titled to start the video visit.
        button.updateButton(context, parsed(video + "<CanJoinVideoVisit>true</CanJoinVideoVisit></Appointment>"));
        assertEquals(StartVideoButtonViewModel.ButtonStyle.AVAILABLE, button.getButtonStyle().getValue());
        assertEquals(context.getString(R.string.wp_future_appointment_start_video_button_title), button.getTitle().getValue().getString(context));

        // A visit that cannot be joined, with reason 1, still leaves the button available, but
        // titled to test video instead.
        button.updateButton(context, parsed(video + "<CanJoinVideoVisit>false</CanJoinVideoVisit><CannotJoinReason>1</CannotJoinReason></Appointment>"));
        assertEquals(StartVideoButtonViewModel.ButtonStyle.AVAILABLE, button.getButtonStyle().getValue());
        assertEquals(context.getString(R.string.wp_future_appointment_test_video_button_title), button.getTitle().getValue().getString(context));

        // Reason 2 makes the button unavailable.
        button.updateButton(context, parsed(video + "<CanJoinVideoVisit>false</CanJoinVideoVisit><CannotJoinReason>2</CannotJoinReason></Appointment>"));
        assertEquals(StartVideoButtonViewModel.ButtonStyle.UNAVAILABLE, button.getButtonStyle().getValue());

        // Removing the camera overrides a joinable visit. The button goes unavailable and gets the
        // no-camera title, yet stays visible.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        button.updateButton(context, parsed(video + "<CanJoinVideoVisit>true</CanJoinVideoVisit></Appointment>"));
        assertEquals(StartVideoButtonViewModel.ButtonStyle.UNAVAILABLE, button.getButtonStyle().getValue());
        assertEquals(context.getString(R.string.wp_future_appointment_video_button_title_no_camera), button.getTitle().getValue().getString(context));
        assertEquals(true, button.getVisible().getValue());
    }

    @Test
    public void waitListRowSaysWhenThePatientIsOnTheWaitList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One row is reused for both view models, so setViewModel must both show the label and
        // hide it again.
        WaitListDetailView row = new WaitListDetailView(context);
        WaitListDetailViewModel onList = new WaitListDetailViewModel();
        onList.setAppointment(parsed("<Appointment><CSN>800</CSN><IsOnWaitList>true</IsOnWaitList></Appointment>"));
        row.setViewModel(onList);
        // Child 1 of the row is the wait-list label.
        assertEquals(context.getString(R.string.wp_appointment_on_wait_list), ((TextView) row.getChildAt(1)).getText().toString());

        WaitListDetailViewModel notOnList = new WaitListDetailViewModel();
        notOnList.setAppointment(parsed("<Appointment><CSN>801</CSN><IsOnWaitList>false</IsOnWaitList></Appointment>"));
        row.setViewModel(notOnList);
        // For a patient who is not on the list, the label is hidden rather than emptied.
        assertEquals(View.GONE, row.getChildAt(1).getVisibility());
    }

    @Test
    public void questionnaireDialogHandsOnTheOrganizationOfTheChosenComponent() throws Exception {
        List<String> chosen = new ArrayList<>();
        // Component 901 has an organization and a questionnaire, while 902 has neither, so one row
        // is listed.
        List<FutureDetailItemView> rows = show(QuestionnaireSelectionDialog.newInstance(parsed("<Appointment><CSN>900</CSN>"
                + "<DateTime>2030-05-01T09:00:00Z</DateTime><ComponentAppointments>"
                + "<Appointment><CSN>901</CSN><orgInfoList><OrganizationInfo><OrganizationID>NCH</OrganizationID>"
                + "<OrganizationName>North County Health</OrganizationName></OrganizationInfo></orgInfoList>"
                + "<Questionnaires><Questionnaire><ID>Q1</ID><Name>Health history</Name></Questionnaire></Questionnaires></Appointment>"
                + "<Appointment><CSN>902</CSN></Appointment>"
                + "</ComponentAppointments></Appointment>"), new QuestionnaireSelectionDialog.QuestionnaireSelectionListener() {
            @Override
            public void onOrganizationSelected(String identifier, OrganizationInfo organization) {
                // Joins the identifier and the organization name, so one assertion checks both
                // arguments.
                chosen.add(identifier + " " + organization.getName());
            }

            @Override
            public void onDismissed(AppointmentSelectionDialog dialog) {
            }
        }));
        assertEquals(1, rows.size()); // no questionnaires for the second
        rows.get(0).performClick();
        // The identifier handed on is the organization's ID, NCH, paired with its name.
        assertEquals(List.of("NCH North County Health"), chosen);
    }
}
