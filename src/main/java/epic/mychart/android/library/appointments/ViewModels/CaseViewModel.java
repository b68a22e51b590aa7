/*
 * Lists the procedure names of an appointment's surgical cases, shown only when there is an
 * appointment with at least one case.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.text.TextUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;

import java.util.ArrayList;
import java.util.List;

/**
 * The surgical cases.
 */
public class CaseViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && !a.getSurgicalCases().isEmpty();
    }

    /**
     * The procedures of the cases, one a line.
     */
    public String getProceduresText() {
        // Names are flattened across all cases in order and joined by newlines: two cases, one
        // with A and B and one with C, give A\nB\nC. No appointment or no procedures gives an
        // empty string.
        List<String> names = new ArrayList<>();
        if (appointment != null) {
            for (SurgicalCase surgicalCase : appointment.getSurgicalCases()) {
                for (SurgicalProcedure procedure : surgicalCase.getProcedures()) {
                    names.add(procedure.getName());
                }
            }
        }
        return TextUtils.join("\n", names);
    }
}
