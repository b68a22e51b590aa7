package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The appointment details screen.
 */
public class AppointmentDetailsViewModel {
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
