package epic.mychart.android.library.appointments.ViewModels;

/**
 * A row of the appointment details.
 */
public abstract class AppointmentItemViewModel extends DetailItemViewModel {
}
