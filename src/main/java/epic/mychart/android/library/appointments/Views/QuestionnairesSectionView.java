/*
 * Row for the questionnaires to fill in, relying on FutureDetailItemView for its layout, text and
 * tap handling.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * The questionnaires to fill in.
 */
public class QuestionnairesSectionView extends FutureDetailItemView implements AppointmentItemView {
    public QuestionnairesSectionView(Context context) {
        super(context);
    }

    /**
     * Delegates the view model unchanged to the base class setViewModel.
     */
    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
