/*
 * Offers the Get Ready item for an appointment's questionnaires when it has current or history
 * ones, lists the current names, and on tap asks the details listener to open them.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.Questionnaire;

import java.util.ArrayList;
import java.util.List;

/**
 * The questionnaires to fill in.
 */
public class QuestionnairesViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && (!a.getQuestionnaires().isEmpty() || !a.getHistoryQuestionnaires().isEmpty());
    }

    @Override
    public void setItemState(ItemState state) {
        super.setItemState(state);
        // With no listener no selection handler is set; the lambda reads the appointment field at
        // tap time.
        if (state.listener != null) {
            setSelectionHandler(() -> state.listener.onQuestionnairesRequested(appointment));
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_now_activity_name_questionnaires);
    }

    /**
     * The names of the questionnaires, one a line.
     */
    @Override
    public String getDetail(Context context) {
        // Only current questionnaires are named, so an appointment with only history
        // questionnaires, or none, gets an empty detail.
        List<String> names = new ArrayList<>();
        if (appointment != null) {
            for (Questionnaire questionnaire : appointment.getQuestionnaires()) {
                names.add(questionnaire.getName());
            }
        }
        return TextUtils.join("\n", names);
    }
}
