/*
 * Detail row for an appointment's eCheck-In step; everything it shows, and what it does on tap,
 * comes from FutureDetailItemView.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * The eCheck-In step of an appointment.
 */
public class EcheckinDetailView extends FutureDetailItemView implements AppointmentItemView {
    public EcheckinDetailView(Context context) {
        super(context);
    }

    /**
     * Passes the view model through to the base class unchanged.
     */
    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
