package epic.mychart.android.library.api.alerts;

/** Alert about a due health reminder. */
public interface IWPHealthRemindersAlert extends IWPAlert {
    String getHealthReminderName();
}
