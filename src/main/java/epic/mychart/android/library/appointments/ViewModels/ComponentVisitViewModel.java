/*
 * Builds one text per component appointment of a panel appointment, shown only when the
 * appointment has component appointments.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * The component appointments of a panel appointment.
 */
public class ComponentVisitViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a.hasComponentAppointments();
    }

    /**
     * Each component appointment: its visit type and time.
     */
    public List<String> getComponentTexts(Context context) {
        List<String> texts = new ArrayList<>();
        if (appointment != null) {
            for (Appointment component : appointment.getComponentAppointments()) {
                // Each text is the component's visit type title, followed by a newline and its
                // time when AppointmentTextBuilder returns non-empty time text; with empty time
                // text the title stands alone. Without an appointment the list is empty.
                String time = AppointmentTextBuilder.getAppointmentTimeText(context, component);
                texts.add(time.isEmpty() ? component.getVisitTypeTitle(context) : component.getVisitTypeTitle(context) + "\n" + time);
            }
        }
        return texts;
    }
}
