package epic.mychart.android.library.api.alerts;

/** Alert about a telemedicine appointment. */
public interface IWPTelemedicineAlert extends IWPAlert {
    IWPFormattedDate getAppointmentDate();
    String getProviderName();
    String getAppointmentId();
}
