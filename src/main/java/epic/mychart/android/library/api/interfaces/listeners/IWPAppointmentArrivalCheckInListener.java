package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;

/**
 * Notified when the appointment arrival check-in workflow ends.
 */
public interface IWPAppointmentArrivalCheckInListener {
    void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

    void didCancelCheckInWorkflow();
}
