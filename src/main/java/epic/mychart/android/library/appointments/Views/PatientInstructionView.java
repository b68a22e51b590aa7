/*
 * Detail row for the patient's instructions, taking its layout, text and tap handling from
 * FutureDetailItemView.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * The instructions for the patient.
 */
public class PatientInstructionView extends FutureDetailItemView implements AppointmentItemView {
    public PatientInstructionView(Context context) {
        super(context);
    }

    /**
     * Hands the view model to the base class setViewModel unchanged.
     */
    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
