/*
 * Builds a CopayDetailViewModel row for a component appointment whose copay can be shown, and
 * reports the chosen component through appointmentChosen.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Picks the component appointment whose copay to pay.
 */
public class CopaySelectionViewModel extends SelectionDialogViewModel<CopayDetailViewModel> {
    public final PEEventInfoObservable<Appointment> appointmentChosen = new PEEventInfoObservable<>();

    @Override
    protected CopayDetailViewModel createRow(final Appointment component) {
        // Returns null when the component's copay would not display, using the same check as
        // CopayDetailViewModel itself.
        if (!CopayDetailViewModel.shouldDisplay(new ItemState(component))) {
            return null;
        }
        CopayDetailViewModel row = new CopayDetailViewModel();
        row.setAppointment(component);
        row.setSelectionHandler(() -> appointmentChosen.fire(component));
        return row;
    }
}
