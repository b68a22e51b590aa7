/*
 * Questionnaire variant of the selection dialog: each row is a QuestionnaireDetailView. The view
 * model's questionnaireSelected event becomes an onOrganizationSelected call that carries the
 * selection's identifier and organization. The same listener is returned as the dismiss listener,
 * so the host hears about both the pick and the dismissal.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentDetailsViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireSelectionViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class QuestionnaireSelectionDialog extends AppointmentSelectionDialog<QuestionnaireDetailViewModel, QuestionnaireSelectionViewModel> {
    /**
     * Receives the identifier and OrganizationInfo taken from a QuestionnaireSelection; through
     * DismissListener, the host also gets onDismissed.
     */
    public interface QuestionnaireSelectionListener extends DismissListener {
        void onOrganizationSelected(String orgId, OrganizationInfo info);
    }

    private QuestionnaireSelectionListener listener;

    /**
     * Same construction path as the other selection dialogs: the composite goes into the arguments
     * and the listener into the field.
     */
    public static QuestionnaireSelectionDialog newInstance(Appointment composite, QuestionnaireSelectionListener listener) {
        QuestionnaireSelectionDialog dialog = new QuestionnaireSelectionDialog();
        dialog.setArguments(createArguments(composite));
        dialog.listener = listener;
        return dialog;
    }

    public QuestionnaireSelectionDialog() {
        // Each dialog owns a fresh QuestionnaireSelectionViewModel, which the base class keeps.
        super(new QuestionnaireSelectionViewModel());
    }

    @Override
    protected View createRowView(QuestionnaireDetailViewModel viewModel) {
        QuestionnaireDetailView view = new QuestionnaireDetailView(getContext());
        view.setViewModel(viewModel);
        return view;
    }

    @Override
    protected void bindViewModel(QuestionnaireSelectionViewModel viewModel) {
        // Super comes first so that its removeBindings call does not wipe the binding added here.
        super.bindViewModel(viewModel);

        viewModel.questionnaireSelected.bindEvent(this, new IPEEventInfoListener<QuestionnaireSelectionDialog, AppointmentDetailsViewModel.QuestionnaireSelection>() {
            @Override
            public void onEvent(QuestionnaireSelectionDialog dialog, AppointmentDetailsViewModel.QuestionnaireSelection info) {
                // A selection is forwarded only when it has a non-empty identifier; the
                // organization is passed on without any check.
                if (listener != null && info != null && !StringUtils.isNullOrEmpty(info.identifier)) {
                    listener.onOrganizationSelected(info.identifier, info.organization);
                }
            }
        });
    }

    @Override
    protected DismissListener getDismissListener() {
        return listener;
    }

    public void setListener(QuestionnaireSelectionListener listener) {
        this.listener = listener;
    }
}
