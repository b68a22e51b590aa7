/*
 * Contract for a view that displays an appointment item; the view model passed in may be null.
 */
package epic.mychart.android.library.appointments.Views;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

public interface AppointmentItemView {
    void setViewModel(@Nullable AppointmentItemViewModel vm);
}
