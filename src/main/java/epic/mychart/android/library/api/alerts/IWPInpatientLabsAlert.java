package epic.mychart.android.library.api.alerts;

/** Alert about new inpatient lab results. */
public interface IWPInpatientLabsAlert extends IWPAlert {
    String getEncounterCSN();
    int getEncounterAlertCount();
    IWPFormattedDate getLabDate();
    String getLabName();
    String getLabId();
}
