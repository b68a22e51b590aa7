package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.geofence.GeofenceRegion;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.MonitoringPhase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules arrival rests on: the arrival area, the arrival window, and the stored appointment. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalRulesTest {
    private static final long MIN = 60_000L;

    private static MonitoredForArrivalAppointment appt(long startOffset, long endOffset) {
        MonitoredForArrivalAppointment a = new MonitoredForArrivalAppointment((epic.mychart.android.library.appointments.Models.Appointment) null, 0);
        long now = System.currentTimeMillis();
        a.setArrivalWindowStartMillis(now + startOffset);
        a.setArrivalWindowEndMillis(now + endOffset);
        a.setGeofence(new GeofenceRegion(new LatLng(42.0, -71.0), 100));
        return a;
    }

    private static Location at(double lat, double lng) {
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
        assertFalse(a.isLocationInGeofence(null));
        a.setGeofence(null);
        assertFalse(a.isLocationInGeofence(at(42.0, -71.0)));     // no area monitored
    }

    @Test
    public void arrivalWindowDecidesThePhase() {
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
        unknown.setArrivalWindowStartMillis(0L);
        assertFalse(unknown.isInArrivalWindow());
        assertEquals(MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING, unknown.getMonitoringPhase());
    }

    @Test
    public void storedAppointmentKeepsItsWindowAndArea() {
        MonitoredForArrivalAppointment a = appt(-10 * MIN, 10 * MIN);
        a.setCsn("CSN7");
        MonitoredForArrivalAppointment back = new MonitoredForArrivalAppointment(a.getEncryptedJson());
        assertEquals("CSN7", back.getCsn());
        assertEquals(MonitoringPhase.ARRIVAL_WINDOW, back.getMonitoringPhase());
        assertTrue(back.isLocationInGeofence(at(42.0003, -71.0)));
        assertFalse(back.isLocationInGeofence(at(42.01, -71.0)));
    }
}
