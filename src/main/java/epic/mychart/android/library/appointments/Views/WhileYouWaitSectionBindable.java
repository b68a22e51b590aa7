/*
 * Contract for a section view bound to a BaseSectionViewModel, which may be null;
 * WhileYouWaitSectionView implements it.
 */
package epic.mychart.android.library.appointments.Views;

import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;

public interface WhileYouWaitSectionBindable {
    void setViewModel(@Nullable BaseSectionViewModel vm);
}
