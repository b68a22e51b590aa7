package epic.mychart.android.library.appointments.ViewModels;

/**
 * A row with an appointment that has questionnaires to fill in.
 */
public class QuestionnaireDetailViewModel extends AppointmentItemViewModel {
}
