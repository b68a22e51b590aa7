/*
 * Catalogues the sections of the upcoming-appointment details screen as enum constants. Each
 * constant supplies three things: the view class that draws the section, the view-model class that
 * feeds it, and a test on an AppointmentSectionState that says whether the section appears. Only
 * Class objects are returned, so whoever builds the screen creates the view and view model itself
 * and pairs them through the constant. Every constant except USER_INITIATED_ARRIVAL hands its
 * display test to a static shouldDisplay on its own view model, so the visibility rule sits beside
 * the code that fills the section.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.BarcodeView;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.CaseSectionView;
import epic.mychart.android.library.appointments.Views.ComponentVisitSectionView;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.InpatientDetailsView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.TelehealthVisitModeBannerView;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentArrivalView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.appointments.Views.VideoVisitQueueTimeView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitSectionBindable;
import epic.mychart.android.library.appointments.Views.WhileYouWaitSectionView;

/**
 * Each constant overrides all three abstract methods declared at the bottom, so adding a section
 * means adding a constant with all three. Java's values() and ordinal() follow declaration order,
 * so moving a constant changes what any caller walking the constants receives.
 */
public enum FutureDetailsSectionType
{
    /**
     * The section displayed when the appointment was cancelled.
     **/
    CANCELLED_INDICATOR
    {
        // The view class must implement WhileYouWaitSectionBindable even for sections that have
        // nothing to do with waiting, because that is the return type every constant shares.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return CancelledIndicatorView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            // A class reference, not an instance, is handed out; JustScheduledBannerViewModel, for
            // one, offers a no-argument constructor marked @Keep alongside its appointment
            // constructor.
            return CancelledIndicatorViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            // Visibility is decided by the view model's static check, so this constant and
            // CancelledIndicatorViewModel must change together if the rule moves.
            return CancelledIndicatorViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The header displayed at the top of the details screen.
     */
    HEADER
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return FutureDetailsHeaderView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return FutureDetailsHeaderViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            // The header also goes through its view model's static check rather than always
            // showing; a false result drops the header like any other section.
            return FutureDetailsHeaderViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The video visit banner.
     */
    VIDEO_VISIT
    {
        // The banner view and the view model here have different stems, VideoVisitBannerView and
        // VideoVisitViewModel, so search for both when tracing this section.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return VideoVisitBannerView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return VideoVisitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return VideoVisitViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The telehealth visit mode banner.
     */
    VISIT_MODE
    {
        // The view is named for the telehealth banner while the constant and its view model are
        // named for the visit mode; all three belong to this one section.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return TelehealthVisitModeBannerView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return VisitModeViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return VisitModeViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The linked wait list offer section.
     */
    WAIT_LIST_OFFER
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return LinkedOfferView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return WaitListOfferViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return WaitListOfferViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The barcode section.
     */
    BARCODE
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return BarcodeView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return BarcodeViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return BarcodeViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The section displaying appointment time and wait list info.
     */
    TIME_AND_WAIT_LIST
    {
        // One view model, TimeAndWaitListViewModel, drives both the time and the wait list parts,
        // so a single display test governs the pair together.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return TimeAndWaitListView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return TimeAndWaitListViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return TimeAndWaitListViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The inpatient details section.
     */
    INPATIENT
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return InpatientDetailsView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return InpatientViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return InpatientViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The provider and department section.
     */
    PROVIDER_DEPARTMENT
    {
        // Provider and department share one view and one display test, so neither can be shown
        // without the other through this enum.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return ProviderDepartmentView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return ProviderDepartmentViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return ProviderDepartmentViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The cases section.
     */
    CASES
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return CaseSectionView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return CaseViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return CaseViewModel.shouldDisplay(appointmentSectionState);
        }
    },


    /**
     * The Get Ready section.
     */
    GET_READY
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return GetReadySectionView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return GetReadyViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return GetReadyViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The While You Wait section.
     */
    WHILE_YOU_WAIT
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return WhileYouWaitSectionView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return WhileYouWaitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return WhileYouWaitViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The section displaying the component appointments under the parent appointment.
     */
    COMPONENT_APPOINTMENTS
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return ComponentVisitSectionView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return ComponentVisitViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return ComponentVisitViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The section displayed when the patient can manually arrive at their appointment.
     */
    USER_INITIATED_ARRIVAL
    {
        // Unlike the other constants, the display rule here is written inline and asks
        // AppointmentDisplayManager directly instead of a static method on
        // UpcomingArrivalViewModel.
        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            // The state object itself is dereferenced without a check, so callers must pass a
            // non-null AppointmentSectionState.
            Appointment appointment = appointmentSectionState.appointment;
            // A state that carries no appointment hides the arrival section, so
            // shouldShowUserInitiatedArrival is only ever handed a real appointment.
            if (appointment == null)
            {
                return false;
            }
            return AppointmentDisplayManager.shouldShowUserInitiatedArrival(appointment);
        }

        // These overrides appear in a different order from the other constants; the order of
        // method declarations has no effect in Java.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass()
        {
            return UpcomingAppointmentArrivalView.class;
        }

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return UpcomingArrivalViewModel.class;
        }
    },

    /**
     * The section displaying the queue time for video visits.
     */
    VIDEO_VISIT_QUEUE_TIME
    {
        // The queue time view is separate from the VIDEO_VISIT banner, and each of the two
        // sections has its own display test on the same state.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return VideoVisitQueueTimeView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return VideoVisitQueueViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return VideoVisitQueueViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The section displaying the e-checkin banner.
     */
    ECHECKIN_BANNER
    {
        // BannerView is shared with JUST_SCHEDULED_BANNER; the two sections differ only in the
        // view model bound to it and in their display test, so a change to BannerView affects both
        // banners.
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return BannerView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return EcheckinBannerViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            return EcheckinBannerViewModel.shouldDisplay(appointmentSectionState);
        }
    },

    /**
     * The section displaying the just scheduled banner.
     */
    JUST_SCHEDULED_BANNER
    {
        @Override
        public Class<? extends WhileYouWaitSectionBindable> getSectionViewClass() {return BannerView.class;}

        @Override
        public Class<? extends SectionViewModel> getSectionViewModelClass()
        {
            return JustScheduledBannerViewModel.class;
        }

        @Override
        public boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState)
        {
            // JustScheduledBannerViewModel.shouldDisplay passes the state's appointment to
            // isJustScheduled, which requires an appointment that is not on demand, whose
            // just-scheduled details exist with a mode other than Unknown, and whose
            // just-scheduled flag is set.
            return JustScheduledBannerViewModel.shouldDisplay(appointmentSectionState);
        }
    };

    /**
     * Returns the class of the section view for a particular section.
     */
    public abstract Class<? extends WhileYouWaitSectionBindable> getSectionViewClass();

    /**
     * Returns the class of the section view model for a particular section.
     */
    public abstract Class<? extends SectionViewModel> getSectionViewModelClass();

    /**
     * Returns a boolean stating whether or not the section type should be displayed.
     */
    public abstract boolean shouldDisplaySection(AppointmentSectionState appointmentSectionState);
}
