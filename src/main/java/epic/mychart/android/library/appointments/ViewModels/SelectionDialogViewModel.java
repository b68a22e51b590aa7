/*
 * Base for the dialogs that let the patient pick one component of a panel appointment. Setting the
 * panel appointment asks the subclass for a row per component, drops the null rows, and publishes
 * a State with the title source, the rows and a loading flag through an observable. Refresh
 * rebuilds the same way or, before any appointment is set, publishes an empty loading state.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog listing rows (one per component appointment of a panel appointment) for the patient to pick from.
 */
public abstract class SelectionDialogViewModel<RowViewModelType> {
    /**
     * Snapshot handed to the view; the title and subtitle come from the composite's visit type and
     * time, or are empty when the composite is null, as in the loading state.
     */
    public static class State<RowViewModelType> {
        private final Appointment composite;
        private final List<RowViewModelType> rows;
        private final boolean loading;

        State(Appointment composite, List<RowViewModelType> rows, boolean loading) {
            this.composite = composite;
            this.rows = rows;
            this.loading = loading;
        }

        public String getTitle(Context context) {
            return composite == null ? "" : composite.getVisitTypeTitle(context);
        }

        public String getSubtitle(Context context) {
            return composite == null ? "" : AppointmentTextBuilder.getAppointmentTimeText(context, composite);
        }

        public List<RowViewModelType> getRows() {
            return rows;
        }

        public boolean isLoading() {
            return loading;
        }
    }

    /**
     * Holds null until setAppointment or refresh publishes a value, so observers must handle null.
     */
    public final PEChangeObservable<State<RowViewModelType>> state = new PEChangeObservable<>(null);
    private Appointment composite;

    public void setAppointment(Appointment composite) {
        this.composite = composite;
        // Rows keep component order; e.g. three components where the middle one yields null give
        // two rows.
        List<RowViewModelType> rows = new ArrayList<>();
        for (Appointment component : composite.getComponentAppointments()) {
            RowViewModelType row = createRow(component);
            if (row != null) {
                rows.add(row);
            }
        }
        // Every call publishes a new State with loading false, even when the rows are unchanged.
        state.setValue(new State<>(composite, rows, false));
    }

    /**
     * Rebuilds the rows from the appointment; without one, the dialog shows it is loading.
     */
    public void refresh() {
        // Before any appointment is set, publishes no title source, no rows and loading true.
        if (composite == null) {
            state.setValue(new State<>(null, Collections.<RowViewModelType>emptyList(), true));
        } else {
            setAppointment(composite);
        }
    }

    /**
     * The row for a component appointment, or null when it has none.
     */
    protected abstract RowViewModelType createRow(Appointment component);
}
