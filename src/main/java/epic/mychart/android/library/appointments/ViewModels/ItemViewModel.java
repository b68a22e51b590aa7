package epic.mychart.android.library.appointments.ViewModels;

/**
 * An item of the Get Ready section.
 */
public abstract class ItemViewModel extends AppointmentItemViewModel {
}
