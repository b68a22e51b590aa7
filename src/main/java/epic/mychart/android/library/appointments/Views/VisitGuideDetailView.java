/*
 * Shows an appointment's visit guide by reusing FutureDetailItemView as is: the constructor and
 * setViewModel only pass their arguments to the parent class, which does all binding and layout.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * The personalized visit guide.
 */
public class VisitGuideDetailView extends FutureDetailItemView implements AppointmentItemView {
    public VisitGuideDetailView(Context context) {
        super(context);
    }

    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
