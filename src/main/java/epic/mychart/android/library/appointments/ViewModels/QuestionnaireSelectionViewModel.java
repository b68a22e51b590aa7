/*
 * Builds questionnaire selection rows for a panel appointment's components, filtering them with
 * the Questionnaires item's display rule, and reports the chosen component's organization through
 * an observable event.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Picks the component appointment, and so the organization, whose questionnaires to fill in.
 */
public class QuestionnaireSelectionViewModel extends SelectionDialogViewModel<QuestionnaireDetailViewModel> {
    public final PEEventInfoObservable<AppointmentDetailsViewModel.QuestionnaireSelection> questionnaireSelected = new PEEventInfoObservable<>();

    @Override
    protected QuestionnaireDetailViewModel createRow(Appointment component) {
        if (!QuestionnairesViewModel.shouldDisplay(new ItemState(component))) {
            return null;
        }
        // The organization is captured when the row is built; a tap fires a selection that carries
        // its ID and the organization itself.
        final OrganizationInfo organization = component.getPrimaryOrgInfo();
        QuestionnaireDetailViewModel row = new QuestionnaireDetailViewModel();
        row.setAppointment(component);
        row.setSelectionHandler(() -> questionnaireSelected.fire(
                new AppointmentDetailsViewModel.QuestionnaireSelection(organization.getOrganizationId(), organization)));
        return row;
    }
}
