package epic.mychart.android.library.appointments.ViewModels;

/**
 * A row of the upcoming appointment details.
 */
public abstract class FutureDetailItemViewModel extends DetailItemViewModel {
}
