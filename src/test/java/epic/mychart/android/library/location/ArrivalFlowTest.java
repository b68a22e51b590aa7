/*
 * Robolectric tests of appointment arrival after login: enabling it from the setup screen, feeding
 * location fixes to LocationTracker, and checking which appointment is monitored, what the server
 * records and which screens open. locationFix injects a fix straight into the tracker's private
 * LocationCallback. requestUpdate asks WPAPIAppointmentLocationManager for the monitored
 * appointment and waits for the answer. reportedEvents reads the event types the server's arrival
 * area stored for Z1003. Prompt counts are compared with a baseline taken in the same test, since
 * earlier tests may have reported events.
 */
package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity;
import epic.mychart.android.library.location.fragments.ArrivalStatusFragment;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;

import org.evtato.mybch.Portal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import portalserver.ArrivalEndpoints;

/** Appointment arrival after login: setting it up, arriving inside (or outside) the area, the monitoring screen. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalFlowTest {
    /**
     * Event type counted as a visit prompt in the before-and-after comparisons.
     */
    private static final int VISIT_PROMPTED = 12;
    private final Application context = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void loginWithLocationAllowed() throws Exception {
        // androidx.startup's provider of the manifest, which Android runs at process start and Robolectric does not
        Robolectric.setupContentProvider(InitializationProvider.class, "org.evtato.mybch.androidx-startup");
        // Clears any session left by an earlier test before logging in.
        Session.clearValues();
        shadowOf(Looper.getMainLooper()).idle(); // what the last test left on the main looper runs before this login
        home = Portal.loginToHome(context, "jlee", "Green-Lamp-17");
        // Fine, coarse and background location are all granted after login and before any
        // monitoring is requested.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Play services hands the tracker a location fix through its LocationCallback. */
    private void locationFix(double latitude, double longitude) throws Exception {
        // locationCallback is private, so reflection reads it from the tracker instance for the
        // home activity.
        Field field = LocationTracker.class.getDeclaredField("locationCallback");
        field.setAccessible(true);
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 10 m accuracy and the current time make the fix recent and precise.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        ((LocationCallback) field.get(LocationTracker.getInstance(home))).onLocationResult(LocationResult.create(List.of(location)));
    }

    private IWPAppointment requestUpdate() throws Exception {
        AtomicReference<IWPAppointment> told = new AtomicReference<>();
        WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(home, told::set);
        // The callback stores the appointment, and the supplier stays null until it is set.
        return Portal.await(told::get);
    }

    private List<Integer> reportedEvents() throws Exception {
        // A short sleep and then idling the main looper let pending reports run before the
        // server's list is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return Portal.server.area(ArrivalEndpoints.class).eventTypes("Z1003");
    }

    @Test
    public void setupEnablesArrivalAndMonitorsTheSoonestAppointment() throws Exception {
        // Starts setup with a user context built from the current session's server and user.
        FragmentActivity setup = (FragmentActivity) Portal.start(AppointmentArrivalSetupActivity.createIntent(home,
                ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getUser())));
        ((ViewGroup) setup.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(4).performClick();
        // Idling runs the work of the click on the setup page's fifth child. The screen should
        // then be finishing with the feature enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
        assertEquals(AppointmentArrivalFeatureStatus.ENABLED, AppointmentLocationManager.getFeatureStatus(home));

        locationFix(42.3601, -71.0589); // at home, downtown
        // With the feature enabled, one fix is enough for appointment 4001 to be monitored.
        assertEquals("4001", requestUpdate().getCsn());
        List<MonitoredForArrivalAppointment> stored = AppointmentArrivalStore.getInstance().getAppointments(home);
        assertEquals(1, stored.size());
        assertEquals("4001", stored.get(0).getCsn());
        // The stored geofence radius must be exactly 150.
        assertEquals(150f, stored.get(0).getGeofence().getRadius(), 0f);
        // No check-in screen is started for this fix.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void arrivingInsideTheAreaIsReportedAndOpensCheckInOutsideDoesNothing() throws Exception {
        // Arrival is switched on directly instead of through the setup screen.
        LocationUtil.setAppointmentArrivalSetting(true);
        // Prompts recorded before this fix form the baseline for the later counts.
        int prompted = (int) reportedEvents().stream().filter(t -> t == VISIT_PROMPTED).count();

        locationFix(42.3371, -71.1055); // at the department's door
        assertEquals("4001", requestUpdate().getCsn());
        // The fix at the door adds exactly one prompt event.
        assertEquals(prompted + 1, reportedEvents().stream().filter(t -> t == VISIT_PROMPTED).count());
        Intent checkIn = shadowOf(home).getNextStartedActivity();
        assertEquals(AppointmentArrivalCheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        // The check-in intent carries the CSN in its checkInData extra.
        assertEquals("4001", ((CheckInData) checkIn.getParcelableExtra("checkInData")).getAppointmentCsn());
        // the check-in screen checks the patient in; the stand-in seats them for a visit starting within the half hour
        FragmentActivity checkInScreen = (FragmentActivity) Portal.start(checkIn);
        // Waits until an ArrivalStatusFragment has a view before reading its texts.
        Fragment status = Portal.await(() -> checkInScreen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ArrivalStatusFragment && f.getView() != null).findFirst().orElse(null));
        ViewGroup page = (ViewGroup) status.getView();
        // Children 2 and 3 of the status page are the next-step title and the checked-in message.
        assertEquals(home.getString(R.string.wp_appointment_arrival_nextstep_title), ((TextView) page.getChildAt(2)).getText().toString());
        assertEquals(home.getString(R.string.wp_appointment_arrival_nextstep_checkedin_message), ((TextView) page.getChildAt(3)).getText().toString());

        // After moving back away, the prompt count must stay the same and no screen may be
        // started.
        locationFix(42.3601, -71.0589);
        assertEquals("4001", requestUpdate().getCsn());
        assertEquals(prompted + 1, reportedEvents().stream().filter(t -> t == VISIT_PROMPTED).count());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void monitoringScreenListsTheMonitoredAppointment() throws Exception {
        LocationUtil.setAppointmentArrivalSetting(true);
        locationFix(42.3601, -71.0589);
        requestUpdate();
        Activity debug = Portal.start(new Intent(home, AppointmentMonitoringDebugActivity.class));
        RecyclerView list = debug.findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // Measuring and laying out the RecyclerView gives it children. Without layout,
        // getChildAt(0) would have none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Exactly one appointment is monitored: 4001, under org BCH.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("4001", ((TextView) list.getChildAt(0).findViewById(R.id.wp_regionmonitor_CSN_value)).getText().toString());
        assertEquals("BCH", ((TextView) list.getChildAt(0).findViewById(R.id.wp_regionmonitor_orgid_value)).getText().toString());
    }
}
