package epic.mychart.android.library.api.alerts;

/** Alert that prescription refills are ready. */
public interface IWPRxRefillsReadyAlert extends IWPAlert {
}
