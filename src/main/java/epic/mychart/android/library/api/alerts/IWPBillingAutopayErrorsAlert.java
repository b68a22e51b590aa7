package epic.mychart.android.library.api.alerts;

/** Alert about autopay errors on a billing account. */
public interface IWPBillingAutopayErrorsAlert extends IWPAlert {
    String getAccountId();
    Integer getGuarantorCount();
}
