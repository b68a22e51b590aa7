package epic.mychart.android.library.api.alerts;

/** Alert about a balance due on a billing account. */
public interface IWPBillingBalanceDueAlert extends IWPAlert {
    String getAccountId();
    String getBalanceDue();
    boolean getIsOverdue();
}
