package epic.mychart.android.library.api.alerts;

/**
 * A date carried by an alert, already formatted for display.
 */
public interface IWPFormattedDate {
    String getFormattedDate();

    String getFormattedTime();

    boolean isToday();
}
