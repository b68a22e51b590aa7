package epic.mychart.android.library.api.alerts;

/** Alert that prescription refills are ready for pickup. */
public interface IWPRxRefillsReadyForPickupAlert extends IWPAlert {
}
