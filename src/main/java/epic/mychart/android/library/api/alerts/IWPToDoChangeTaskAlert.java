package epic.mychart.android.library.api.alerts;

/** Alert about changed to-do tasks. */
public interface IWPToDoChangeTaskAlert extends IWPAlert {
    int getTaskChangeCount();
}
