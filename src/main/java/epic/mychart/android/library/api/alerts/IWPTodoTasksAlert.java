package epic.mychart.android.library.api.alerts;

/** Alert about to-do tasks. */
public interface IWPTodoTasksAlert extends IWPAlert {
}
