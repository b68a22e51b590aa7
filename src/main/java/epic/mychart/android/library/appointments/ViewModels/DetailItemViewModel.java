/*
 * Base for appointment rows: it holds the appointment that the title and detail text come from,
 * and an optional selection handler that decides both whether the row can be tapped and what a tap
 * runs. Without an appointment, the title and detail fall back to empty strings.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A row about an appointment: a title, a detail line, and what tapping it does.
 */
public abstract class DetailItemViewModel {
    protected Appointment appointment;
    private Runnable selectionHandler;

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public String getTitle(Context context) {
        return appointment == null ? "" : appointment.getVisitTypeTitle(context);
    }

    public String getDetail(Context context) {
        return appointment == null ? "" : AppointmentTextBuilder.getAppointmentTimeText(context, appointment);
    }

    /**
     * Package-private, so only view models in this package wire up taps; passing null makes the
     * row unselectable again.
     */
    void setSelectionHandler(Runnable selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public boolean isSelectable() {
        return selectionHandler != null;
    }

    /**
     * Does nothing when no handler is set, so calling it on an unselectable row has no effect.
     */
    public void select() {
        if (selectionHandler != null) {
            selectionHandler.run();
        }
    }
}
