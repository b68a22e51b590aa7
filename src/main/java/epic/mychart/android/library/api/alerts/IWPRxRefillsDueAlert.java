package epic.mychart.android.library.api.alerts;

/** Alert that a prescription refill is due. */
public interface IWPRxRefillsDueAlert extends IWPAlert {
    Integer getNumberOfDays();
    String getRxName();
}
