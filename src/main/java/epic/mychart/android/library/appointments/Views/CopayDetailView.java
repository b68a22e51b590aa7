/*
 * Detail row for an appointment's copay, whose layout and binding come from FutureDetailItemView.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;

/**
 * The copay of an appointment.
 */
public class CopayDetailView extends FutureDetailItemView implements AppointmentItemView {
    public CopayDetailView(Context context) {
        super(context);
    }

    /**
     * Typed entry point for a CopayDetailViewModel; it is handed to the base class setViewModel,
     * just as the AppointmentItemView override below does.
     */
    public void setCopayDetailViewModel(CopayDetailViewModel viewModel) {
        super.setViewModel(viewModel);
    }

    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
