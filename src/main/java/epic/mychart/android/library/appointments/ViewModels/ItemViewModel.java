package epic.mychart.android.library.appointments.ViewModels;

/**
 * An item of the Get Ready section.
 */
public abstract class ItemViewModel extends AppointmentItemViewModel {
    /**
     * Fills the item from the state: its appointment.
     */
    public void setItemState(ItemState state) {
        setAppointment(state.appointment);
    }
}
