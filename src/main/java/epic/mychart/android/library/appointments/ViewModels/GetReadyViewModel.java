/*
 * Builds the Get Ready section's list of items. Each time an appointment is set, the list is
 * cleared and rebuilt by walking every GetReadyItemType in declaration order. It keeps the types
 * whose display check passes, creates each type's view model reflectively, and feeds every one the
 * same ItemState holding the appointment and details listener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps to get ready for the visit: an item for each {@link GetReadyItemType} the appointment has.
 */
public class GetReadyViewModel extends BaseSectionViewModel {
    public static class Entry {
        public final GetReadyItemType type;
        public final ItemViewModel viewModel;

        Entry(GetReadyItemType type, ItemViewModel viewModel) {
            this.type = type;
            this.viewModel = viewModel;
        }
    }

    private final List<Entry> items = new ArrayList<>();

    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        // Hidden for canceled appointments.
        return a != null && !a.isCanceled();
    }

    @Override
    public void setAppointment(Appointment appointment) {
        super.setAppointment(appointment);
        // Clearing first keeps a repeated call from appending duplicate entries.
        items.clear();
        ItemState state = new ItemState(appointment, detailsListener);
        for (GetReadyItemType type : GetReadyItemType.values()) {
            if (type.shouldDisplayItem(state)) {
                ItemViewModel viewModel;
                try {
                    // Needs an accessible no-argument constructor; otherwise an Error is thrown
                    // and the rebuild stops with the entries added so far.
                    viewModel = type.getItemViewModelClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A class assigned to the GetReadyItemType enum that cannot be instantiated.
                    throw new Error("GetReadyViewModel - item view models need a constructor without parameters.", e);
                }
                viewModel.setItemState(state);
                items.add(new Entry(type, viewModel));
            }
        }
    }

    public List<Entry> getItems() {
        // Returns the live list, which the next setAppointment clears and refills.
        return items;
    }
}
