package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.IWPAppointment;

/**
 * Notified when the user arrives for a monitored appointment.
 */
public interface IWPMonitoredAppointmentArrivalListener {
    void didArriveForMonitoredAppointment(Context context, IWPAppointment appointment);
}
