/*
 * Checks the arrival-monitoring rules: whether a location lies inside an appointment's geofence,
 * how the arrival window maps to a monitoring phase, that the encrypted JSON form keeps window and
 * area, and which parsed appointments LocationUtil treats as eligible. The appt helper sets window
 * bounds relative to the current clock and a radius-100 area at 42.0, -71.0. The parsed helper
 * builds an Appointment from a GetFutureAppointmentsResponse XML, so eligibility and
 * server-derived windows can be checked. All times are offsets from now, so the results never
 * depend on a fixed date.
 */
package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentsXmlParser;
import epic.mychart.android.library.geofence.GeofenceRegion;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.MonitoringPhase;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/** The rules arrival rests on: the arrival area, the arrival window, and the stored appointment. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalRulesTest {
    /**
     * One minute in milliseconds; every offset below is a multiple of it.
     */
    private static final long MIN = 60_000L;

    private static MonitoredForArrivalAppointment appt(long startOffset, long endOffset) {
        // The appointment is built without an Appointment and then given its window and area
        // through setters, so these checks don't depend on parsed server data.
        MonitoredForArrivalAppointment a = new MonitoredForArrivalAppointment((epic.mychart.android.library.appointments.Models.Appointment) null, 0);
        // Both bounds come from one clock reading, so appt(-MIN, MIN) gives a window from one
        // minute ago to one minute ahead.
        long now = System.currentTimeMillis();
        a.setArrivalWindowStartMillis(now + startOffset);
        a.setArrivalWindowEndMillis(now + endOffset);
        // Every helper-built appointment gets this same area, and the location checks measure
        // against its centre and radius.
        a.setGeofence(new GeofenceRegion(new LatLng(42.0, -71.0), 100));
        return a;
    }

    private static Location at(double lat, double lng) {
        // The provider string only labels the Location; only latitude and longitude matter to the
        // geofence check.
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void locationCountsOnlyInsideTheArrivalArea() {
        MonitoredForArrivalAppointment a = appt(-MIN, MIN);
        assertTrue(a.isLocationInGeofence(at(42.0003, -71.0)));   // ~33 m from the centre
        assertFalse(a.isLocationInGeofence(at(42.01, -71.0)));    // ~1.1 km away
        // A null location and, below, a null geofence both give false rather than an exception.
        assertFalse(a.isLocationInGeofence(null));
        a.setGeofence(null);
        assertFalse(a.isLocationInGeofence(at(42.0, -71.0)));     // no area monitored
    }

    @Test
    public void arrivalWindowDecidesThePhase() {
        // Three windows set relative to now give the three phases: open now is ARRIVAL_WINDOW,
        // opening later is ALARM_MANAGER, already ended is NOT_ELIGIBLE_FOR_MONITORING.
        MonitoredForArrivalAppointment open = appt(-10 * MIN, 10 * MIN);
        assertTrue(open.isInArrivalWindow());
        assertEquals(MonitoringPhase.ARRIVAL_WINDOW, open.getMonitoringPhase());

        MonitoredForArrivalAppointment early = appt(10 * MIN, 40 * MIN);
        assertFalse(early.isInArrivalWindow());
        assertEquals(MonitoringPhase.ALARM_MANAGER, early.getMonitoringPhase());

        MonitoredForArrivalAppointment over = appt(-40 * MIN, -10 * MIN);
        assertFalse(over.isInArrivalWindow());
        assertEquals(MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING, over.getMonitoringPhase());

        MonitoredForArrivalAppointment unknown = appt(-10 * MIN, 10 * MIN);
        // A start of 0 counts as an unknown window: although the end is still ten minutes ahead,
        // the appointment is neither in its window nor eligible.
        unknown.setArrivalWindowStartMillis(0L);
        assertFalse(unknown.isInArrivalWindow());
        assertEquals(MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING, unknown.getMonitoringPhase());
    }

    @Test
    public void storedAppointmentKeepsItsWindowAndArea() {
        MonitoredForArrivalAppointment a = appt(-10 * MIN, 10 * MIN);
        a.setCsn("CSN7");
        // Rebuilding from getEncryptedJson must keep the CSN, the window and the area; the phase
        // and location checks below fail if either the window or the area is lost.
        MonitoredForArrivalAppointment back = new MonitoredForArrivalAppointment(a.getEncryptedJson());
        assertEquals("CSN7", back.getCsn());
        assertEquals(MonitoringPhase.ARRIVAL_WINDOW, back.getMonitoringPhase());
        assertTrue(back.isLocationInGeofence(at(42.0003, -71.0)));
        assertFalse(back.isLocationInGeofence(at(42.01, -71.0)));
    }

    /** An appointment of a GetFutureAppointments response, minutes from now, with the given further elements. */
    private static Appointment parsed(long minutes, String more) throws Exception {
        AppointmentsXmlParser parser = new AppointmentsXmlParser();
        // The appointment time is written as a UTC offset date-time without nanoseconds; a
        // negative minutes value gives an appointment that has already started.
        parser.parseFromXml(JsonUtil.createParser("<GetFutureAppointmentsResponse><Appointments><Appointment><CSN>9</CSN><DateTime>"
                + OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(minutes).withNano(0) + "</DateTime>" + more
                + "</Appointment></Appointments></GetFutureAppointmentsResponse>"), "GetFutureAppointmentsResponse");
        // The XML holds exactly one appointment, so the first parsed one is it.
        return parser.getAppointments().get(0);
    }

    /**
     * A provider plus a department with coordinates and Scale 120; the later test reads that 120
     * back as the geofence radius.
     */
    private static final String AT_CLINIC = "<Provider><ID>P1</ID></Provider><PrimaryDepartment><Latitude>42.0</Latitude>"
            + "<Longitude>-71.0</Longitude><Scale>120</Scale></PrimaryDepartment>";

    @Test
    public void onlyUpcomingAppointmentsNotYetArrivedAreWatched() throws Exception {
        // The eligible case is upcoming and has a department location; each of the following lines
        // breaks exactly one of those conditions.
        assertTrue(LocationUtil.isEligibleForArrival(parsed(20, AT_CLINIC)));
        assertFalse(LocationUtil.isEligibleForArrival(parsed(20, AT_CLINIC + "<ArrivalStatus>1</ArrivalStatus>")));  // already arrived
        assertFalse(LocationUtil.isEligibleForArrival(parsed(20, AT_CLINIC + "<IsCanceled>true</IsCanceled>")));
        assertFalse(LocationUtil.isEligibleForArrival(parsed(-5, AT_CLINIC)));                                        // started already
        assertFalse(LocationUtil.isEligibleForArrival(parsed(20, "")));                                               // no place to arrive at
        // Even with no department location, an appointment that allows user-initiated arrival is
        // still eligible.
        assertTrue(LocationUtil.isEligibleForArrival(parsed(20, "<IsUserInitiatedArrivalAllowed>true</IsUserInitiatedArrivalAllowed>")));
    }

    @Test
    public void watchedAppointmentTakesItsAreaAndWindowFromTheServer() throws Exception {
        // Built from a parsed appointment whose XML has no window elements, the area takes its
        // radius from the department's Scale and the window spans 30 minutes.
        MonitoredForArrivalAppointment near = new MonitoredForArrivalAppointment(parsed(20, AT_CLINIC), 0);
        assertEquals(120f, near.getGeofence().getRadius(), 0f);
        assertEquals(30 * MIN, near.getArrivalWindowEndMillis() - near.getArrivalWindowStartMillis()); // half an hour before
        // An appointment 20 minutes away falls inside that half hour, so its window is already
        // open; one 45 minutes away is not yet.
        assertTrue(near.isInArrivalWindow());
        assertFalse(new MonitoredForArrivalAppointment(parsed(45, AT_CLINIC), 0).isInArrivalWindow());

        // An explicit window from 30 to 50 minutes ahead is used instead: the appointment is still
        // 20 minutes away, but the window has not opened.
        String window = "<ArrivalWindowStartDateTime>" + OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(30).withNano(0)
                + "</ArrivalWindowStartDateTime><ArrivalWindowEndDateTime>" + OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(50).withNano(0)
                + "</ArrivalWindowEndDateTime>";
        MonitoredForArrivalAppointment later = new MonitoredForArrivalAppointment(parsed(20, AT_CLINIC + window), 0);
        assertFalse(later.isInArrivalWindow());
    }
}
