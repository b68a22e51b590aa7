/*
 * Builds appointment view models and views directly from XML shaped as the server sends it, with
 * no activity started. The XML is parsed by the parsed helper of AppointmentViewsTest. The tests
 * check the just-scheduled banner, the While You Wait section and the order of the Get Ready rows.
 * FEATURES is a shared fragment with two custom features, used by both the While You Wait test and
 * the Get Ready test.
 */
package epic.mychart.android.library.appointments;

import static epic.mychart.android.library.appointments.AppointmentViewsTest.parsed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.ViewModels.GetReadyViewModel;
import epic.mychart.android.library.appointments.ViewModels.JustScheduledBannerViewModel;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitSectionViewModel;
import epic.mychart.android.library.appointments.Views.CopayDetailView;
import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.VisitGuideDetailView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitSectionView;
import epic.mychart.android.library.utilities.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The just-scheduled banner, the While You Wait section and the Get Ready rows, each from an appointment as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRowsTest {
    /**
     * Two custom features, each with an FdiId and a name; their names are expected in this order.
     */
    private static final String FEATURES = "<ArrivalAdditionalActions>"
            + "<CustomFeature><FdiId>11</FdiId><Name>Pay your bill</Name></CustomFeature>"
            + "<CustomFeature><FdiId>12</FdiId><Name>Find parking</Name></CustomFeature></ArrivalAdditionalActions>";

    @Test
    public void justScheduledBannerSaysWhatWasScheduledAndHandsOnItsAppointment() throws Exception {
        // Clears the session before the banner is built.
        Session.clearValues();
        Context context = RuntimeEnvironment.getApplication();
        Appointment appointment = parsed("<Appointment><CSN>1000</CSN><DateTime>2030-05-01T09:00:00Z</DateTime>"
                + "<NumberOfAvailableAppointments>2</NumberOfAvailableAppointments></Appointment>");
        // With no just-scheduled details set, the appointment does not count as just scheduled.
        assertEquals(false, JustScheduledBannerViewModel.isJustScheduled(appointment));
        // Reschedule mode is what makes the banner use the just-rescheduled title checked below.
        appointment.setJustScheduledDetails(new JustScheduledDetails(true, JustScheduledDetails.ScheduleWebViewMode.Reschedule, 1));

        JustScheduledBannerViewModel banner = new JustScheduledBannerViewModel(appointment);
        List<String> clicked = new ArrayList<>();
        // The listener receives the appointment the banner was built from; only its CSN is
        // recorded.
        banner.setListener(chosen -> clicked.add(chosen.getCsn()));
        assertTrue(banner.isDisplayed());
        assertEquals(context.getString(R.string.wp_appointment_just_rescheduled_title), banner.getTitle().getString(context));
        banner.onBannerClicked();
        // One click gives exactly one entry, the banner appointment's CSN 1000.
        assertEquals(List.of("1000"), clicked);
    }

    @Test
    public void whileYouWaitSectionListsTheFeaturesOfferedWithTheAppointment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WhileYouWaitSectionViewModel section = new WhileYouWaitSectionViewModel();
        section.setAppointment(parsed("<Appointment><CSN>1100</CSN>" + FEATURES + "</Appointment>"));
        WhileYouWaitSectionView view = new WhileYouWaitSectionView(context);
        view.setViewModel(section);

        ViewGroup items = view.findViewById(R.id.wp_detail_view_container);
        // Both features go into a single item, the container's only child.
        assertEquals(1, items.getChildCount());
        CustomFeatureSectionView features = (CustomFeatureSectionView) ((ViewGroup) items.getChildAt(0)).getChildAt(0);
        // The feature names are joined with a newline, in the order they appear in the XML.
        assertEquals("Pay your bill\nFind parking", ((TextView) features.getChildAt(1)).getText().toString());

        // The same view model gets an appointment with no features, and the view, already bound,
        // empties its container.
        section.setAppointment(parsed("<Appointment><CSN>1101</CSN></Appointment>"));
        assertEquals(0, items.getChildCount());
    }

    @Test
    public void getReadyRowsShowForWhatTheAppointmentHasEachInItsOwnView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The appointment has a copay, HasPvg set to true and the two custom features; each gives
        // one Get Ready row.
        Appointment appointment = parsed("<Appointment><CSN>1200</CSN><DateTime>2030-05-01T09:00:00Z</DateTime><VisitType>Checkup</VisitType>"
                + "<Copay><Amount>25.00</Amount></Copay><HasPvg>true</HasPvg>" + FEATURES + "</Appointment>");
        GetReadyViewModel getReady = new GetReadyViewModel();
        getReady.setAppointment(appointment);
        GetReadySectionView section = new GetReadySectionView(context);
        section.setViewModel(getReady);

        // Child 1 of the section holds the rows. Each row's first TextView must match the title of
        // the view model item at the same index.
        ViewGroup rows = (ViewGroup) section.getChildAt(1);
        List<Class<?>> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(rows.getChildAt(i).getClass());
            assertEquals(getReady.getItems().get(i).viewModel.getTitle(context),
                    ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        // Rows come in a fixed order: copay, then custom features, then the visit guide.
        assertEquals(List.of(CopayDetailView.class, CustomFeatureSectionView.class, VisitGuideDetailView.class), shown);
    }
}
