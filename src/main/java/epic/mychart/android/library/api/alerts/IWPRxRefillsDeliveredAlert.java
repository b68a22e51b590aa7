package epic.mychart.android.library.api.alerts;

/** Alert that prescription refills were delivered. */
public interface IWPRxRefillsDeliveredAlert extends IWPAlert {
}
