/*
 * Row view for arriving at the appointment; it takes an appointment item view model and hands it
 * unchanged to the base row view for binding.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * Arriving for the appointment.
 */
public class AppointmentArrivalDetailView extends FutureDetailItemView implements AppointmentItemView {
    public AppointmentArrivalDetailView(Context context) {
        super(context);
    }

    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
