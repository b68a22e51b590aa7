/*
 * Detail row for confirming an appointment, with its layout, text and tap handling inherited from
 * FutureDetailItemView.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * Confirming the appointment.
 */
public class ConfirmationDetailView extends FutureDetailItemView implements AppointmentItemView {
    public ConfirmationDetailView(Context context) {
        super(context);
    }

    /**
     * Adds nothing; the view model goes straight to the base class setViewModel.
     */
    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
