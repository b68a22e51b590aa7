/*
 * Echeckin variant of the selection dialog: each row is an EcheckinDetailView. Two view model
 * events, checkInRequested and detailsRequested, are forwarded to the matching listener callbacks
 * along with the appointment they carry. The listener also serves as the dismiss listener. Events
 * with a null appointment, or that arrive while no listener is set, are dropped.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinSelectionViewModel;

public class EcheckinSelectionDialog extends AppointmentSelectionDialog<EcheckinDetailViewModel, EcheckinSelectionViewModel> {
    /**
     * Two separate callbacks let the host tell a request for appointment details apart from a
     * check-in request.
     */
    public interface EcheckinSelectionListener extends DismissListener {
        void onDetailsRequested(Appointment appointment);
        void onCheckIn(Appointment appointment);
    }

    private EcheckinSelectionListener listener;

    /**
     * The listener set here, or later through setListener, is also the one returned for dismissal.
     */
    public static EcheckinSelectionDialog newInstance(Appointment composite, EcheckinSelectionListener listener) {
        EcheckinSelectionDialog dialog = new EcheckinSelectionDialog();
        dialog.setArguments(createArguments(composite));
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Each dialog owns a fresh EcheckinSelectionViewModel, which the base class keeps.
     */
    public EcheckinSelectionDialog() {
        super(new EcheckinSelectionViewModel());
    }

    @Override
    protected View createRowView(EcheckinDetailViewModel viewModel) {
        EcheckinDetailView view = new EcheckinDetailView(getContext());
        view.setViewModel(viewModel);
        return view;
    }

    @Override
    protected void bindViewModel(EcheckinSelectionViewModel viewModel) {
        // Must run before the event bindings below, because the base method removes every binding
        // held for this dialog.
        super.bindViewModel(viewModel);

        viewModel.checkInRequested.bindEvent(this, new IPEEventInfoListener<EcheckinSelectionDialog, Appointment>() {
            @Override
            public void onEvent(EcheckinSelectionDialog dialog, Appointment appointment) {
                // Forwarded only when both a listener and an appointment are present.
                if (listener != null && appointment != null) {
                    listener.onCheckIn(appointment);
                }
            }
        });

        viewModel.detailsRequested.bindEvent(this, new IPEEventInfoListener<EcheckinSelectionDialog, Appointment>() {
            @Override
            public void onEvent(EcheckinSelectionDialog dialog, Appointment appointment) {
                // Same guard as for check-in: forwarded only when both a listener and an
                // appointment are present.
                if (listener != null && appointment != null) {
                    listener.onDetailsRequested(appointment);
                }
            }
        });
    }

    @Override
    protected DismissListener getDismissListener() {
        return listener;
    }

    public void setListener(EcheckinSelectionListener listener) {
        this.listener = listener;
    }
}
