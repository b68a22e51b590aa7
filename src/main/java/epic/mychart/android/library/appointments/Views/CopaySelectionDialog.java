/*
 * Copay variant of the selection dialog: each row is a CopayDetailView, and when the view model's
 * appointmentChosen event fires, the chosen appointment goes to the listener. The same listener
 * also receives the dismissal callback through getDismissListener.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopaySelectionViewModel;

public class CopaySelectionDialog extends AppointmentSelectionDialog<CopayDetailViewModel, CopaySelectionViewModel> {
    /**
     * One object receives both the appointment choice and, through DismissListener, the dismissal.
     */
    public interface CopaySelectionListener extends DismissListener {
        void onAppointmentChosen(Appointment appointment);
    }

    private CopaySelectionListener listener;

    /**
     * Stores the composite in the arguments and keeps the listener in a field, which setListener
     * can replace later.
     */
    public static CopaySelectionDialog newInstance(Appointment composite, CopaySelectionListener listener) {
        CopaySelectionDialog dialog = new CopaySelectionDialog();
        dialog.setArguments(createArguments(composite));
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Each dialog owns a fresh CopaySelectionViewModel, which the base class keeps.
     */
    public CopaySelectionDialog() {
        super(new CopaySelectionViewModel());
    }

    @Override
    protected View createRowView(CopayDetailViewModel viewModel) {
        CopayDetailView copayDetailView = new CopayDetailView(getContext());
        copayDetailView.setCopayDetailViewModel(viewModel);
        return copayDetailView;
    }

    @Override
    protected void bindViewModel(CopaySelectionViewModel viewModel) {
        // Super comes first, since it clears all bindings for this dialog before it binds the
        // state.
        super.bindViewModel(viewModel);

        viewModel.appointmentChosen.bindEvent(this, new IPEEventInfoListener<CopaySelectionDialog, Appointment>() {
            @Override
            public void onEvent(CopaySelectionDialog dialog, Appointment appointment) {
                // Events with a null appointment, or that arrive while no listener is set, are
                // dropped.
                if (listener != null && appointment != null) {
                    listener.onAppointmentChosen(appointment);
                }
            }
        });
    }

    @Override
    protected DismissListener getDismissListener() {
        return listener;
    }

    public void setListener(CopaySelectionListener listener) {
        this.listener = listener;
    }
}
