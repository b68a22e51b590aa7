/*
 * Get Ready item for patient instructions, shown only for an appointment without component
 * appointments whose instructions text is neither null nor empty.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The instructions for the patient.
 */
public class PatientInstructionsViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && !a.hasComponentAppointments() && !StringUtils.isNullOrEmpty(a.getPatientInstructionsText());
    }
}
