/*
 * Lists the entries that can appear inside the get-ready part of an upcoming appointment. Each
 * constant names an AppointmentItemView subclass to draw the entry, an ItemViewModel subclass to
 * fill it, and a test on an ItemState that decides whether the entry is shown. As in the section
 * enum, only Class objects are handed out, and the display rule is delegated to a static method on
 * the matching view model. values() returns the constants in declaration order, so reordering them
 * changes the order any caller walking values() receives.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.AppointmentArrivalDetailView;
import epic.mychart.android.library.appointments.Views.AppointmentItemView;
import epic.mychart.android.library.appointments.Views.CompositePatientInstructionsView;
import epic.mychart.android.library.appointments.Views.ConfirmationDetailView;
import epic.mychart.android.library.appointments.Views.CopayDetailView;
import epic.mychart.android.library.appointments.Views.CustomFeatureSectionView;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.appointments.Views.HardwareTestView;
import epic.mychart.android.library.appointments.Views.PatientInstructionView;
import epic.mychart.android.library.appointments.Views.QuestionnairesSectionView;
import epic.mychart.android.library.appointments.Views.VisitGuideDetailView;

/**
 * This enum lists the types of items the get ready view model creates.
 */

public enum GetReadyItemType
{
    /**
     * The e-check-in entry is decided by EcheckinDetailViewModel.shouldDisplay, which receives the
     * per-item ItemState rather than the section-level AppointmentSectionState.
     */
    ECHECKIN
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return EcheckinDetailView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return EcheckinDetailViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return EcheckinDetailViewModel.shouldDisplay(state);
        }
    },

    /**
     * The view model's name drops the Detail word that the view keeps: ConfirmationDetailView
     * against ConfirmationViewModel.
     */
    CONFIRMATION
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return ConfirmationDetailView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return ConfirmationViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return ConfirmationViewModel.shouldDisplay(state);
        }
    },

    /**
     * Copay follows the plain pattern: CopayDetailView draws the entry, and CopayDetailViewModel
     * both fills it and decides its visibility.
     */
    COPAY
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return CopayDetailView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return CopayDetailViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return CopayDetailViewModel.shouldDisplay(state);
        }
    },

    /**
     * The questionnaires entry reuses a class named as a section view, QuestionnairesSectionView,
     * yet it is returned here as an AppointmentItemView subtype.
     */
    QUESTIONNAIRES
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return QuestionnairesSectionView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return QuestionnairesViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return QuestionnairesViewModel.shouldDisplay(state);
        }
    },

    /**
     * CustomFeatureViewModel and CustomFeatureSectionView also back
     * WhileYouWaitItemType.CUSTOM_FEATURES, so a change to either class reaches both lists.
     */
    CUSTOM_FEATURES
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return CustomFeatureSectionView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return CustomFeatureViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            // This calls shouldDisplayGetReadyItem, not the shouldDisplayWhileYouWaitItem used by
            // the while-you-wait list, so the same view model applies a separate rule for each
            // list.
            return CustomFeatureViewModel.shouldDisplayGetReadyItem(state);
        }
    },

    VISIT_GUIDE
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return VisitGuideDetailView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return VisitGuideViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return VisitGuideViewModel.shouldDisplay(state);
        }
    },

    /**
     * The hello-patient entry is drawn by AppointmentArrivalDetailView, a view whose name matches
     * neither the constant nor HelloPatientViewModel.
     */
    HELLO_PATIENT
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return AppointmentArrivalDetailView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return HelloPatientViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return HelloPatientViewModel.shouldDisplay(state);
        }
    },

    /**
     * There are two instruction entries: this one with PatientInstructionView, and
     * COMPOSITE_INSTRUCTIONS with CompositePatientInstructionsView. Each has its own display test,
     * and nothing in this enum stops both from showing.
     */
    PATIENT_INSTRUCTIONS
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return PatientInstructionView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return PatientInstructionsViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return PatientInstructionsViewModel.shouldDisplay(state);
        }
    },

    COMPOSITE_INSTRUCTIONS
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return CompositePatientInstructionsView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return CompositeInstructionsViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return CompositeInstructionsViewModel.shouldDisplay(state);
        }
    },

    /**
     * The hardware test entry is judged on the same ItemState as every other entry, through
     * HardwareTestViewModel.shouldDisplay.
     */
    HARDWARE_TEST
    {
        @Override
        public Class<? extends AppointmentItemView> getItemViewClass()
        {
            return HardwareTestView.class;
        }

        @Override
        public Class<? extends ItemViewModel> getItemViewModelClass()
        {
            return HardwareTestViewModel.class;
        }

        @Override
        public boolean shouldDisplayItem(ItemState state)
        {
            return HardwareTestViewModel.shouldDisplay(state);
        }
    };

    /**
     * Returns the class of the item view that should view this ViewModel.
     */
    public abstract Class<? extends AppointmentItemView> getItemViewClass();

    /**
     * Returns the class of the view model for this item.
     */
    public abstract Class<? extends ItemViewModel> getItemViewModelClass();

    /**
     * Returns a boolean of whether this item should be displayed or not.
     */
    public abstract boolean shouldDisplayItem(ItemState state);
}
