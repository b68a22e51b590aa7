package epic.mychart.android.library.api.alerts;

/** Alert that an earlier-appointment offer has expired. */
public interface IWPFastPassOfferExpiredAlert extends IWPAlert {
}
