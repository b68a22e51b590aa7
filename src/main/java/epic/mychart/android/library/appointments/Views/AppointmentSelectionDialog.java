/*
 * Shared base for dialogs that show a list of appointment-related rows for the user to pick from.
 * A subclass passes in its view model through the constructor, builds each row's view in
 * createRowView, and returns the listener to notify on dismissal from getDismissListener.
 * onCreateDialog inflates the layout and either hands the view model the appointment from the
 * arguments or calls refresh. It then binds to the view model's state, and every state change
 * rebuilds the title, subtitle, rows and loading indicator. Arguments are expected to come from
 * createArguments, which stores the appointment under the key this class reads back.
 */
package epic.mychart.android.library.appointments.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.SelectionDialogViewModel;
import epic.mychart.android.library.utilities.ActivityUtil;

/**
 * This is an abstract superclass for dialogs intended to present a list of rows for user selection.
 */
public abstract class AppointmentSelectionDialog<RowViewModelType, ViewModelType extends SelectionDialogViewModel<RowViewModelType>> extends AppCompatDialogFragment {
    /**
     * Called after the dialog is dismissed, however that happens; subclasses extend it with their
     * own selection callbacks.
     */
    public interface DismissListener {
        void onDismissed(AppointmentSelectionDialog dialog);
    }

    /**
     * Bundle key under which createArguments stores the composite appointment and from which
     * onCreateDialog reads it back.
     */
    private static final String CompositeAppointmentsKey = "ComponentAppointmentSelectionDialog.CompositeAppointmentsKey";

    /**
     * View references are filled in onCreateDialog and stay null until then, so applyThemeColors
     * and the state listener rely on that method having run first.
     */
    private LinearLayout rowContainer;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private ProgressBar loadingIndicator;
    private TextView closeButton;
    /**
     * Each subclass creates this in its no-argument constructor, and the dialog keeps it for the
     * fragment's life; selectAppointment and refresh forward to it.
     */
    private final ViewModelType viewModel;

    public AppointmentSelectionDialog(ViewModelType viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Wraps the composite appointment in a new Bundle for setArguments. A null composite reads
     * back as null, which makes onCreateDialog call refresh instead of setAppointment.
     */
    protected static Bundle createArguments(Appointment composite) {
        Bundle args = new Bundle();
        args.putParcelable(CompositeAppointmentsKey, composite);
        return args;
    }

    /**
     * Colors the title, subtitle and close button from the current branded theme; when there is no
     * theme, the layout's own colors stay.
     */
    private void applyThemeColors() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null) {
            return;
        }

        titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        subtitleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        closeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // Without an attached activity or arguments there is nothing to inflate or load, so the
        // default dialog is returned and no binding is made.
        if (activity == null || args == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // Inflated with a null parent because AlertDialog.Builder.setView attaches it to the
        // dialog afterwards.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.wp_component_appointment_selection_dialog, null);
        titleLabel = contentView.findViewById(R.id.wp_title_label);
        subtitleLabel = contentView.findViewById(R.id.wp_subtitle_label);
        rowContainer = contentView.findViewById(R.id.wp_row_linear_layout);
        loadingIndicator = contentView.findViewById(R.id.wp_loading_indicator);
        closeButton = contentView.findViewById(R.id.wp_close_button);

        // Must follow the findViewById calls above, since it writes to those fields.
        applyThemeColors();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The arguments choose the load path: a stored appointment is handed straight to the view
        // model, and no appointment means refresh is called instead.
        Appointment composite = args.getParcelable(CompositeAppointmentsKey);
        if (composite == null) {
            viewModel.refresh();
        } else {
            viewModel.setAppointment(composite);
        }

        // Binding comes after the view model has its input and before the dialog is returned; the
        // state listener is what fills the labels and rowContainer.
        bindViewModel(viewModel);
        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener comes from the subclass and may be null, in which case dismissal notifies
        // no one.
        DismissListener listener = getDismissListener();
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    /**
     * Subclasses override this to add event bindings and must call super first. removeBindings
     * clears every binding held for this dialog, so any binding made before the super call would
     * be dropped.
     */
    protected void bindViewModel(ViewModelType viewModel) {
        // Clear the current references.
        PEBindingManager.removeBindings(this);

        // Bind to standard fields on the view model
        viewModel.state.bind(this, new IPEChangeEventListener<AppointmentSelectionDialog<RowViewModelType, ViewModelType>, SelectionDialogViewModel.State<RowViewModelType>>() {
            @Override
            public void onChanged(AppointmentSelectionDialog<RowViewModelType, ViewModelType> appointmentSelectionDialog,
                          SelectionDialogViewModel.State<RowViewModelType> oldValue,
                          SelectionDialogViewModel.State<RowViewModelType> newValue) {
                // Skips null states and changes that arrive once the fragment has no context,
                // since the strings and dimensions below need getContext.
                if (newValue == null || appointmentSelectionDialog.getContext() == null) {
                    return;
                }

                // Update the text fields.
                ActivityUtil.updateText(titleLabel, newValue.getTitle(appointmentSelectionDialog.getContext()));
                ActivityUtil.updateText(subtitleLabel, newValue.getSubtitle(appointmentSelectionDialog.getContext()));

                // Clear out the old items.
                rowContainer.removeAllViews();

                // Add all the new items.
                boolean isFirst = true;
                // Every state change rebuilds all rows from scratch, and views from the previous
                // state are not reused.
                for (RowViewModelType rowViewModel : newValue.getRows()) {
                    // A separator goes before every row except the first, so three rows give five
                    // children: row, separator, row, separator, row. The separator's height is the
                    // separator dimension rounded to whole pixels.
                    if (!isFirst && appointmentSelectionDialog.getActivity() != null) {
                        // Add a divider between these.
                        rowContainer.addView(
                                appointmentSelectionDialog.getActivity().getLayoutInflater().inflate(R.layout.wp_thin_separator, null),
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        Math.round(appointmentSelectionDialog.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }

                    // createRowView is called once per row, in the order the state lists the rows.
                    View rowView = createRowView(rowViewModel);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 on every row splits any spare space in the container equally among
                    // the rows, along the container's orientation.
                    params.weight = 1;
                    rowContainer.addView(rowView, params);

                    isFirst = false;
                }

                // Adjust the progress.
                if (newValue.isLoading()) {
                    // While loading, only the spinner shows. The rows were still rebuilt above but
                    // stay hidden until a non-loading state arrives.
                    loadingIndicator.setVisibility(View.VISIBLE);
                    rowContainer.setVisibility(View.GONE);
                } else {
                    loadingIndicator.setVisibility(View.GONE);
                    rowContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void selectAppointment(Appointment appointment) {
        viewModel.setAppointment(appointment);
    }

    public void refresh() { viewModel.refresh(); }

    /**
     * Builds the view for one row; the state listener calls it for each row while the dialog has a
     * context.
     */
    protected abstract View createRowView(RowViewModelType viewModel);

    /**
     * Returns the listener that onDismiss notifies; a null return means nothing is notified.
     */
    protected abstract DismissListener getDismissListener();
}
