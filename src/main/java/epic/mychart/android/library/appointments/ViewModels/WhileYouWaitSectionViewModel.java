/*
 * Builds the While You Wait section. Setting an appointment walks every WhileYouWaitItemType in
 * declaration order and keeps the types whose display check passes for a state built from the
 * appointment. It creates each kept type's view model reflectively, gives it the appointment, and
 * then publishes the whole list at once through an observable list.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The While You Wait section: an item for each {@link WhileYouWaitItemType} the appointment has.
 */
public class WhileYouWaitSectionViewModel extends BaseSectionViewModel {
    public static class Items {
        public static class Entry {
            public final WhileYouWaitItemType type;
            public final WhileYouWaitItemViewModel viewModel;

            Entry(WhileYouWaitItemType type, WhileYouWaitItemViewModel viewModel) {
                this.type = type;
                this.viewModel = viewModel;
            }
        }

        public final PEListObservable<Entry> entries = new PEListObservable<>();
    }

    public final PEChangeObservable<SectionHeaderViewModel> header = new PEChangeObservable<>(null);
    public final Items items = new Items();

    @Override
    public void setAppointment(Appointment appointment) {
        super.setAppointment(appointment);
        WhileYouWaitState state = new WhileYouWaitState(appointment);
        // Entries are collected in a local list and published once, so observers see one
        // replacement instead of one change per item.
        List<Items.Entry> entries = new ArrayList<>();
        for (WhileYouWaitItemType type : WhileYouWaitItemType.values()) {
            if (type.shouldDisplayItem(state)) {
                WhileYouWaitItemViewModel viewModel;
                try {
                    viewModel = type.getItemViewModelClass().getDeclaredConstructor().newInstance();
                    viewModel.setAppointment(appointment);
                } catch (ReflectiveOperationException e) {
                    // Unlike the Get Ready section, a failed instantiation does not throw, and the
                    // entry is still added with its type.
                    viewModel = null; // the item is then hidden
                }
                entries.add(new Items.Entry(type, viewModel));
            }
        }
        items.entries.setValue(entries);
    }
}
