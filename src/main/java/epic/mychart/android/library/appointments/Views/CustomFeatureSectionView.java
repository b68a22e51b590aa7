/*
 * Detail row for an appointment's feature links that can be bound from either an
 * AppointmentItemViewModel or a WhileYouWaitItemViewModel, through two setViewModel overloads.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemViewModel;

/**
 * The features (FDI links) offered with an appointment.
 */
public class CustomFeatureSectionView extends FutureDetailItemView implements AppointmentItemView, WhileYouWaitItemView {
    public CustomFeatureSectionView(Context context) {
        super(context);
    }

    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }

    @Override
    public void setViewModel(@Nullable WhileYouWaitItemViewModel vm) {
        // Only a WhileYouWaitItemViewModel that is also a DetailItemViewModel is bound; any other,
        // including null, leaves the current binding and text unchanged.
        if (vm instanceof DetailItemViewModel) {
            super.setViewModel((DetailItemViewModel) vm);
        }
    }
}
