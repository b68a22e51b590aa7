/*
 * Read-only view of an appointment watched for arrival: its start time, arrival window bounds,
 * display time, how arrival is detected, its CSN and its patient.
 */
package epic.mychart.android.library.api.interfaces;

import java.util.Date;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;

/**
 * An appointment monitored for arrival.
 */
public interface IWPAppointment {
    Date getAppointmentStartTime();

    Date getArrivalWindowStartTime();

    Date getArrivalWindowEndTime();

    Date getDisplayTime();

    WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism();

    String getCsn();

    IWPPatient getPatient();
}
