/*
 * Contract for a view that shows one detail item from a DetailItemViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModel;

public interface DetailItemView {
    void setViewModel(DetailItemViewModel viewModel);
}
