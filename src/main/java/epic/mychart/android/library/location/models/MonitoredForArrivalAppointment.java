/*
 * Holds what is needed to watch one appointment for patient arrival by iBeacon or geofence, and
 * turns that into a monitoring phase, a geofence request and a patient. The Appointment
 * constructor chooses the mechanism, stamps the current org id and first user id, and computes the
 * arrival window, start and display times in epoch millis, where 0 means unset. toJsonObject and
 * populateFromJson map every field under prefixed keys. getEncryptedJson and the String
 * constructor wrap that JSON with EncryptionUtil so the object can travel as one string.
 * getMonitoringPhase, isInArrivalWindow and getPatient then read the stored fields.
 */
package epic.mychart.android.library.location.models;

import android.location.Location;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.google.android.gms.location.Geofence;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.geofence.GeofenceRegion;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitoredForArrivalAppointment implements IWPAppointment {

    /**
     * Every key starts with this prefix; writers and readers of the encrypted JSON share these
     * constants, so renaming one makes strings encrypted with the old name read that field as
     * missing.
     */
    private static final String KEY_PREFIX = "epic.mychart.android.library.location.models";

    private static final String APPT_CSN = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.csn";
    private static final String APPT_IBEACON_UUID = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.iBeaconUUID";
    private static final String APPT_IBEACON_MAJOR_VALUE = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.iBeaconMajorValue";
    private static final String APPT_IBEACON_MINOR_VALUE = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.iBeaconMinorValue";
    private static final String APPT_GEOREGION_OBJECT = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.geofence";
    /**
     * Key under which the org id is written and read.
     */
    private static final String APPT_ID = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.orgID";
    private static final String ARRIVAL_WINDOW_START = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.arrivalWindowStartMillis";
    private static final String ARRIVAL_WINDOW_END = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.arrivalWindowEndMillis";
    private static final String APPT_START = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.appointmentStartDateMillis";
    private static final String APPT_DISPLAY = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.appointmentDisplayDateMillis";
    private static final String APPT_SNOOZED = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.isSnoozedAppt";
    private static final String USER = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.firstUserID";
    private static final String PATIENT_INDEX = KEY_PREFIX + "." + "MonitoredForArrivalAppointment.patientIndex";

    private String csn;
    private String iBeaconUuid;
    private String iBeaconMajor;
    private String iBeaconMinor;
    private GeofenceRegion geofence;
    /**
     * Times are epoch milliseconds; 0 marks a value that was never set, and the Date getters,
     * getMonitoringPhase and isInArrivalWindow all treat 0 that way.
     */
    private long arrivalWindowStartMillis;
    private long arrivalWindowEndMillis;
    private long appointmentStartMillis;
    private long displayMillis;
    private boolean snoozed = false;
    private String orgId;
    private String firstUserId;
    /**
     * Index into the session's patients, used by getPatient; set to -1 when the JSON carries none.
     */
    private int patientIndex;

    /**
     * A null appointment, or one with no beacon info, no geofence info and no user-initiated
     * arrival, returns early and leaves every time at 0, so getMonitoringPhase reports
     * NOT_ELIGIBLE_FOR_MONITORING.
     */
    public MonitoredForArrivalAppointment(Appointment appointment, int patientIndex) {
        if (appointment == null) { return; }
        // Beacon info takes priority: the geofence is cleared even if the appointment also has
        // geofence data.
        if (LocationUtil.hasBeaconInfo(appointment)) {
            // Expecting a valid iBeaconUUID
            setIBeaconUuid(appointment.getPrimaryDepartment().getIBeaconUuid());
            setIBeaconMajor(appointment.getPrimaryDepartment().getIBeaconMajor());
            setIBeaconMinor(appointment.getPrimaryDepartment().getIBeaconMinor());
            setGeofence(null);
        } else if (LocationUtil.hasGeofenceInfo(appointment)) {
            // Expecting a valid geofence
            setIBeaconUuid("");
            setIBeaconMajor("");
            setIBeaconMinor("");
            setGeofence(new GeofenceRegion(appointment.getLocationLatLng(), appointment.getScaleOrDefault()));
        } else if (appointment.isUserInitiatedArrivalAllowed()) {
            // Expecting to allow user initiated action
        } else {
            return;
        }

        // Reached only for the three accepted cases; in the user-initiated case the beacon strings
        // stay null and no geofence is set.
        String orgId = AppointmentArrivalMonitoringManager.getCurrentOrgId();
        String firstUserId = null;

        // The first user of the current organization context is taken as the owner; firstUserId
        // stays null when there is no context, user list or first user.
        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getUsers() != null && ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null) {
            firstUserId = ((IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0)).getIdentifier();
        }

        setOrgId(orgId);
        setFirstUserId(firstUserId);
        setPatientIndex(patientIndex);
        // A null CSN is stored as an empty string.
        setCsn(appointment.getCsn() != null ? appointment.getCsn() : "");
        setArrivalWindowStartMillis(computeArrivalWindowStart(appointment));
        setArrivalWindowEndMillis(computeArrivalWindowEnd(appointment));
        setAppointmentStartMillis(computeAppointmentStart(appointment));
        setAppointmentDisplayMillis(computeDisplayTime(appointment));
    }

    private static long computeDisplayTime(Appointment appointment) {
        // While arrival is pending the arrival time is shown, otherwise the appointment start; for
        // example, arrival pending at 9:45 for a 10:00 appointment displays 9:45.
        return appointment.isArrivalPending() ? appointment.getArrivalDateTime().getTime() : computeAppointmentStart(appointment);
    }

    private static long computeArrivalWindowEnd(Appointment appointment) {
        // Without an explicit window end, the window closes at the appointment time itself.
        Date end = appointment.getArrivalWindowEnd();
        if (end != null) {
            return end.getTime();
        } else {
            return appointment.getDate().getTime();
        }
    }

    /**
     * Without an explicit start, the window opens 30 minutes before the earlier of arrival time
     * and appointment time: appointment 10:00 with arrival 9:45 gives 9:15, while arrival 10:15 is
     * not earlier and gives 9:30.
     */
    private static long computeArrivalWindowStart(Appointment appointment) {
        Date start = appointment.getArrivalWindowStart();
        if (start != null) {
            return start.getTime();
        } else {
            Calendar calendar = Calendar.getInstance();
            if (appointment.getArrivalDateTime() != null && appointment.getArrivalDateTime().before(appointment.getDate())) {
                calendar.setTime(appointment.getArrivalDateTime());
            } else {
                calendar.setTime(appointment.getDate());
            }
            calendar.add(Calendar.MINUTE, -30);
            return calendar.getTime().getTime();
        }
    }

    private static long computeAppointmentStart(Appointment appointment) { return appointment.getDate().getTime(); }

    /**
     * Returns null when the computed display time is 0, matching the 0-means-unset rule.
     */
    public static Date displayDateOf(Appointment appointment) { return computeDisplayTime(appointment) == 0 ? null : new Date(computeDisplayTime(appointment)); }

    /**
     * Reverses getEncryptedJson by decrypting, parsing and populating; any failure in decryption
     * or parsing leaves every field at its Java default, so all times stay 0.
     */
    public MonitoredForArrivalAppointment(String encryptedJson) {
        try {
            String decryptedJsonString = EncryptionUtil.decryptWithDefaultKey(encryptedJson);
            JSONObject intentJson = new JSONObject(decryptedJsonString);
            populateFromJson(intentJson);
        } catch (Exception e) {
            // unreadable data leaves the fields unset
        }
    }

    /**
     * Each key that is absent or JSON null gets a fixed fallback: empty strings, -1 for the
     * patient index, 0 for times, no geofence and not snoozed. Fields are set in this order, so a
     * type error part way through leaves all later fields untouched.
     */
    private void populateFromJson(JSONObject jsonObject) {
        try {
            if (jsonObject.isNull(APPT_ID)) {
                setOrgId("");
            } else {
                setOrgId(jsonObject.getString(APPT_ID));
            }

            if (jsonObject.isNull(APPT_CSN)) {
                setCsn("");
            } else {
                setCsn(jsonObject.getString(APPT_CSN));
            }

            if (jsonObject.isNull(USER)) {
                setFirstUserId("");
            } else {
                setFirstUserId(jsonObject.getString(USER));
            }

            if (jsonObject.isNull(PATIENT_INDEX)) {
                setPatientIndex(-1);
            } else {
                setPatientIndex(jsonObject.getInt(PATIENT_INDEX));
            }

            if (jsonObject.isNull(ARRIVAL_WINDOW_START)) {
                setArrivalWindowStartMillis(0L);
            } else {
                setArrivalWindowStartMillis(jsonObject.getLong(ARRIVAL_WINDOW_START));
            }

            if (jsonObject.isNull(ARRIVAL_WINDOW_END)) {
                setArrivalWindowEndMillis(0L);
            } else {
                setArrivalWindowEndMillis(jsonObject.getLong(ARRIVAL_WINDOW_END));
            }

            if (jsonObject.isNull(APPT_START)) {
                setAppointmentStartMillis(0L);
            } else {
                setAppointmentStartMillis(jsonObject.getLong(APPT_START));
            }

            if (jsonObject.isNull(APPT_DISPLAY)) {
                setAppointmentDisplayMillis(0L);
            } else {
                setAppointmentDisplayMillis(jsonObject.getLong(APPT_DISPLAY));
            }

            // The geofence is rebuilt from the nested JSON object that GeofenceRegion.toJson
            // produced.
            if (jsonObject.isNull(APPT_GEOREGION_OBJECT)) {
                setGeofence(null);
            } else {
                setGeofence(new GeofenceRegion(jsonObject.getJSONObject(APPT_GEOREGION_OBJECT)));
            }

            if (jsonObject.isNull(APPT_IBEACON_UUID)) {
                setIBeaconUuid("");
            } else {
                setIBeaconUuid(jsonObject.getString(APPT_IBEACON_UUID));
            }

            if (jsonObject.isNull(APPT_IBEACON_MAJOR_VALUE)) {
                setIBeaconMajor("");
            } else {
                setIBeaconMajor(jsonObject.getString(APPT_IBEACON_MAJOR_VALUE));
            }

            if (jsonObject.isNull(APPT_IBEACON_MINOR_VALUE)) {
                setIBeaconMinor("");
            } else {
                setIBeaconMinor(jsonObject.getString(APPT_IBEACON_MINOR_VALUE));
            }

            if (jsonObject.isNull(APPT_SNOOZED)) {
                setSnoozed(false);
            } else {
                setSnoozed(jsonObject.getBoolean(APPT_SNOOZED));
            }
        } catch (Exception e) {
            // keep whatever was read before the failure
        }
    }

    /**
     * Returns null if any put fails, which getEncryptedJson turns into an empty string.
     */
    private JSONObject toJsonObject() {
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put(APPT_CSN, getCsn());
            dataObject.put(APPT_ID, getOrgId());
            dataObject.put(USER, getFirstUserId());
            dataObject.put(PATIENT_INDEX, getPatientIndex());
            dataObject.put(ARRIVAL_WINDOW_START, getArrivalWindowStartMillis());
            dataObject.put(ARRIVAL_WINDOW_END, getArrivalWindowEndMillis());
            dataObject.put(APPT_START, getAppointmentStartMillis());
            dataObject.put(APPT_DISPLAY, getDisplayMillis());
            // Putting null removes the key in org.json, so a missing or unserializable geofence is
            // simply absent and populateFromJson reads it back as null; null strings are dropped
            // the same way and come back as empty strings.
            if (getGeofence() == null) {
                dataObject.put(APPT_GEOREGION_OBJECT, null);
            } else {
                try {
                    dataObject.put(APPT_GEOREGION_OBJECT, getGeofence().toJson());
                } catch (JSONException e) {
                    dataObject.put(APPT_GEOREGION_OBJECT, null);
                }
            }
            dataObject.put(APPT_IBEACON_UUID, getIBeaconUuid());
            dataObject.put(APPT_IBEACON_MAJOR_VALUE, getIBeaconMajor());
            dataObject.put(APPT_IBEACON_MINOR_VALUE, getIBeaconMinor());
            dataObject.put(APPT_SNOOZED, isSnoozed());
            return dataObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Requires geofence monitoring per LocationUtil, then compares the distance in meters from
     * Location.distanceBetween against the radius strictly, so a point exactly on the edge, such
     * as 100 m away with a 100 m radius, counts as outside.
     */
    public boolean isLocationInGeofence(Location location) {
        if (location == null) {
            return false;
        }
        if (!LocationUtil.isGeofenceMonitored(this)) {
            return false;
        }
        float[] distanceResult = new float[1];
        Location.distanceBetween(getGeofence().getLatitude(), getGeofence().getLongitude(), location.getLatitude(), location.getLongitude(), distanceResult);
        return distanceResult[0] < getGeofence().getRadius();
    }

    @Override
    public Date getAppointmentStartTime() { return getAppointmentStartMillis() == 0L ? null : new Date(getAppointmentStartMillis()); }
    @Override
    public Date getArrivalWindowEndTime() { return getArrivalWindowEndMillis() == 0L ? null : new Date(getArrivalWindowEndMillis()); }
    @Override
    public Date getArrivalWindowStartTime() { return getArrivalWindowStartMillis() == 0L ? null : new Date(getArrivalWindowStartMillis()); }
    @Override
    public Date getDisplayTime() { return getDisplayMillis() == 0L ? null : new Date(getDisplayMillis()); }

    @Override
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        if (LocationUtil.isBeaconMonitored(this))
            return WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;

        return WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
    }

    @Override
    public String getCsn() { return csn; }

    /**
     * @return The JSON equivalent of this object, serialized and encrypted, or an empty string
     */
    public String getEncryptedJson() {
        // The String constructor reverses this by calling decryptWithDefaultKey.
        JSONObject jsonObject = toJsonObject();

        if (jsonObject != null) {
            return EncryptionUtil.encryptWithKeyBytes(jsonObject.toString(), EncryptionUtil.defaultKey);
        } else {
            return "";
        }
    }

    /**
     * Builds the geofence for this appt's geofence region, tagged with the encrypted org id
     */
    public Geofence buildGeofencingRequest() {

        // Expects a geofence to be set; the request id comes from getEncryptedOrgId for the stored
        // org id.
        return getGeofence().getGeofenceBuilder()
                .setRequestId(getEncryptedOrgId())
                .build();
    }

    /**
     * Returns the phase this monitored appointment is in
     */
    public MonitoringPhase getMonitoringPhase() {
        // With a window of 9:15 to 10:00, a time before 9:15 gives ALARM_MANAGER and a time from
        // 9:15 up to but not including 10:00 gives ARRIVAL_WINDOW. 10:00 or later gives
        // NOT_ELIGIBLE_FOR_MONITORING, as does an unset start or end.
        if (getArrivalWindowStartMillis() == 0 || getArrivalWindowEndMillis() == 0) {
            return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
        }
        long timeNowMillis = System.currentTimeMillis();
        if (timeNowMillis < getArrivalWindowStartMillis()) {
            return MonitoringPhase.ALARM_MANAGER;
        } else if (timeNowMillis < getArrivalWindowEndMillis()) {
            return MonitoringPhase.ARRIVAL_WINDOW;
        } else {
            return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
        }
    }

    /**
     * Phases follow the clock: before the window, inside it, or outside monitoring entirely.
     */
    public enum MonitoringPhase {
        NOT_ELIGIBLE_FOR_MONITORING,
        ALARM_MANAGER,
        ARRIVAL_WINDOW
    }

    @Override
    public PatientAccess getPatient() {
        PatientAccess pa = null;
        String userId = null;

        // Reads the current first user the same way the Appointment constructor stamps
        // firstUserId, so the two can be compared.
        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getUsers() != null && ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null) {
            userId = ((IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0)).getIdentifier();
        }

        // The patient is resolved only when the stored org id and stored first user id are both
        // non-empty and match the current session, with the user ids compared ignoring case;
        // otherwise null is returned.
        boolean orgsAreTheSame = !StringHelper.isEmpty(getOrgId()) && WebServer.matchesOrgId(getOrgId());
        boolean usersAreTheSame = !StringHelper.isEmpty(userId) && !StringHelper.isEmpty(getFirstUserId()) && userId.equalsIgnoreCase(getFirstUserId());

        if (orgsAreTheSame && usersAreTheSame) {
            return Session.getPatientAccess(getPatientIndex());
        } else {
            return pa;
        }
    }

    /**
     * Both ends are strict here: exactly at the window start this returns false while
     * getMonitoringPhase already reports ARRIVAL_WINDOW.
     */
    public boolean isInArrivalWindow() {
        Date now = Calendar.getInstance().getTime();
        return getArrivalWindowStartMillis() != 0L
                && getArrivalWindowEndMillis() != 0L
                && now.after(new Date(getArrivalWindowStartMillis()))
                && now.before(new Date(getArrivalWindowEndMillis()));
    }

    /**
     * Setters store values as given with no checks; a time of 0 reads as unset everywhere.
     */
    public void setAppointmentDisplayMillis(long displayMillis) {
        this.displayMillis = displayMillis;
    }

    public void setAppointmentStartMillis(long appointmentStartMillis) {
        this.appointmentStartMillis = appointmentStartMillis;
    }

    public void setArrivalWindowEndMillis(long arrivalWindowEndMillis) {
        this.arrivalWindowEndMillis = arrivalWindowEndMillis;
    }

    public void setArrivalWindowStartMillis(long arrivalWindowStartMillis) {
        this.arrivalWindowStartMillis = arrivalWindowStartMillis;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public void setFirstUserId(String firstUserId) {
        this.firstUserId = firstUserId;
    }

    public void setIBeaconMajor(String iBeaconMajor) {
        this.iBeaconMajor = iBeaconMajor;
    }

    public void setIBeaconMinor(String iBeaconMinor) {
        this.iBeaconMinor = iBeaconMinor;
    }

    public void setIBeaconUuid(String iBeaconUuid) {
        this.iBeaconUuid = iBeaconUuid;
    }

    public void setSnoozed(boolean snoozed) {
        this.snoozed = snoozed;
    }

    public void setGeofence(GeofenceRegion geofence) {
        this.geofence = geofence;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPatientIndex(int patientIndex) {
        this.patientIndex = patientIndex;
    }

    public long getDisplayMillis() {
        return displayMillis;
    }

    public long getAppointmentStartMillis() {
        return appointmentStartMillis;
    }

    public long getArrivalWindowEndMillis() {
        return arrivalWindowEndMillis;
    }

    public long getArrivalWindowStartMillis() {
        return arrivalWindowStartMillis;
    }

    /**
     * Encrypts the org id with EncryptionUtil's default key; buildGeofencingRequest uses the
     * result as the geofence request id.
     */
    public String getEncryptedOrgId() {
        return EncryptionUtil.encryptWithKeyBytes(getOrgId(), EncryptionUtil.defaultKey);
    }

    public String getFirstUserId() {
        return firstUserId;
    }

    public String getIBeaconMajor() {
        return iBeaconMajor;
    }

    public String getIBeaconMinor() {
        return iBeaconMinor;
    }

    public String getIBeaconUuid() {
        return iBeaconUuid;
    }

    public GeofenceRegion getGeofence() {
        return geofence;
    }

    public String getOrgId() {
        return orgId;
    }

    public int getPatientIndex() {
        return patientIndex;
    }

    public boolean isSnoozed() {
        return snoozed;
    }
}
