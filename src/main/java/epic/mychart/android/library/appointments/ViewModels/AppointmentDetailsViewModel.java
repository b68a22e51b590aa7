package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The appointment details screen.
 */
public class AppointmentDetailsViewModel {
    /**
     * What the patient chose in the sections of the details screen.
     */
    public interface DetailsListener extends BannerViewModel.BannerListener {
        void onCheckInRequested(Appointment appointment);

        void onQuestionnairesRequested(Appointment appointment);

        void onStartVideoRequested(Appointment appointment);
    }

    /**
     * The organization whose questionnaires the patient chose to fill in.
     */
    public static class QuestionnaireSelection {
        public final String identifier;
        public final OrganizationInfo organization;

        public QuestionnaireSelection(String identifier, OrganizationInfo organization) {
            this.identifier = identifier;
            this.organization = organization;
        }
    }
}
