package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.interfaces.IWPAppointment;

/**
 * Receives the monitored appointment after an update.
 */
public interface IWPMonitoredAppointmentUpdateListener {
    void didFinishUpdate(IWPAppointment appointment);
}
