package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The questionnaires to fill in.
 */
public class QuestionnairesViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && !a.getQuestionnaires().isEmpty() || !a.getHistoryQuestionnaires().isEmpty();
    }
}
