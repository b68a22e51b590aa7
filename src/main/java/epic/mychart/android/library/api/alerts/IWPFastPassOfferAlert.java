package epic.mychart.android.library.api.alerts;

/** Alert offering an earlier appointment slot. */
public interface IWPFastPassOfferAlert extends IWPAlert {
    String getAppointmentType();
}
