/*
 * Detail row for an appointment with questionnaires to fill in, relying on FutureDetailItemView
 * for layout and binding.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * An appointment with questionnaires to fill in.
 */
public class QuestionnaireDetailView extends FutureDetailItemView implements AppointmentItemView {
    public QuestionnaireDetailView(Context context) {
        super(context);
    }

    /**
     * Passes the view model through to the base class setViewModel unchanged.
     */
    @Override
    public void setViewModel(@Nullable AppointmentItemViewModel vm) {
        super.setViewModel(vm);
    }
}
