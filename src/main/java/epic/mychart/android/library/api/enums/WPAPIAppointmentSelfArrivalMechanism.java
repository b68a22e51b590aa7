package epic.mychart.android.library.api.enums;

/**
 * How the patient's arrival for an appointment is detected.
 */
public enum WPAPIAppointmentSelfArrivalMechanism {
    GEOLOCATION,
    BLUETOOTH_BEACONS,
    USER_INITIATED
}
