/*
 * Section naming the primary provider and department, shown when the appointment has a department
 * or provider name.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * The provider and department.
 */
public class ProviderDepartmentViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a.getDepartmentOrProviderName() != null;
    }

    /**
     * Each getter returns an empty string when the appointment, the primary provider or
     * department, or its name is null, so views need no null checks.
     */
    public String getProviderName() {
        Provider provider = appointment == null ? null : appointment.getPrimaryProvider();
        return provider == null || provider.getName() == null ? "" : provider.getName();
    }

    public String getDepartmentName() {
        Department department = appointment == null ? null : appointment.getPrimaryDepartment();
        return department == null || department.getName() == null ? "" : department.getName();
    }
}
