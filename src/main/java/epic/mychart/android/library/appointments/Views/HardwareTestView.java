/*
 * Detail row for the camera and microphone test before a video visit, built entirely on
 * FutureDetailItemView.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * Testing the camera and microphone before a video visit.
 */
public class HardwareTestView extends FutureDetailItemView implements AppointmentItemView {
    public HardwareTestView(Context context) {
        super(context);
    }

    /**
     * Delegates straight to the base class setViewModel.
     */
    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
