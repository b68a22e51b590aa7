package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitItemView;

/**
 * This enum lists the types of items the while you wait view model creates.
 */

public enum WhileYouWaitItemType
{
    /**
     * This is the only While You Wait item type. It reuses the custom feature view and view model
     * from Get Ready, but decides visibility with the While You Wait check on a WhileYouWaitState.
     */
    CUSTOM_FEATURES
    {
        @Override
        public Class<? extends WhileYouWaitItemView> getItemViewClass()
        {
            return CustomFeatureSectionView.class;
        }

        @Override
        public Class<? extends WhileYouWaitItemViewModel> getItemViewModelClass()
        {
            return CustomFeatureViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(WhileYouWaitState state)
        {
            return CustomFeatureViewModel.shouldDisplayWhileYouWaitItem(state);
        }
    };

    /**
     * Returns the class of the WhileYouWaitItemView that should view this ViewModel.
     */
    public abstract Class<? extends WhileYouWaitItemView> getItemViewClass();

    /**
     * Returns the class of the view model for this item.
     */
    public abstract Class<? extends WhileYouWaitItemViewModel> getItemViewModelClass();

    /**
     * Returns a boolean of whether this item should be displayed or not.
     */
    public abstract boolean shouldDisplayItem(WhileYouWaitState state);
}
