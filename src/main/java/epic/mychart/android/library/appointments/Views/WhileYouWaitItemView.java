/*
 * Contract for a view that shows one While You Wait item; WhileYouWaitSectionView creates
 * implementations through reflection and calls this method.
 */
package epic.mychart.android.library.appointments.Views;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemViewModel;

public interface WhileYouWaitItemView  {
    void setViewModel(@Nullable WhileYouWaitItemViewModel vm);
}
