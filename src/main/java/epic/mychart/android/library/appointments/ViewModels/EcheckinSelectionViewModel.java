/*
 * Builds the eCheck-In selection rows for a panel appointment's components and routes each tap to
 * one of two observable events: a check-in request or a details request.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Picks the component appointment to eCheck-In for; a completed one opens its details instead.
 */
public class EcheckinSelectionViewModel extends SelectionDialogViewModel<EcheckinDetailViewModel> {
    public final PEEventInfoObservable<Appointment> checkInRequested = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> detailsRequested = new PEEventInfoObservable<>();

    @Override
    protected EcheckinDetailViewModel createRow(final Appointment component) {
        // Components where eCheck-In does not apply get no row, because returning null makes the
        // base class skip them.
        if (!EcheckinDetailViewModel.shouldDisplay(new ItemState(component))) {
            return null;
        }
        EcheckinDetailViewModel row = new EcheckinDetailViewModel();
        row.setAppointment(component);
        row.setSelectionHandler(() -> {
            // The status is read when the row is tapped, not when it is built, so a component
            // completed since then opens its details instead of starting check-in.
            if (component.getEcheckInStatus() == Appointment.ECheckInStatus.Completed) {
                detailsRequested.fire(component);
            } else {
                checkInRequested.fire(component);
            }
        });
        return row;
    }
}
