/*
 * Detail row for the component appointments' instructions, relying entirely on
 * FutureDetailItemView for layout and binding.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * The instructions of the component appointments.
 */
public class CompositePatientInstructionsView extends FutureDetailItemView implements AppointmentItemView {
    public CompositePatientInstructionsView(Context context) {
        super(context);
    }

    /**
     * Satisfies AppointmentItemView by passing the view model unchanged to the base class
     * setViewModel.
     */
    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
