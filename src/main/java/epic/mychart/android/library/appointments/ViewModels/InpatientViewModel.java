/*
 * Section for a hospital stay, shown when the appointment is in the admission category; it
 * supplies the hospital visit title and a discharge line.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * The details of a hospital stay.
 */
public class InpatientViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && a.isInAdmissionCategory();
    }

    public String getTitle(Context context) {
        return appointment == null ? "" : appointment.getHospitalVisitDisplay().getString(context);
    }

    public String getDischargeText(Context context) {
        // Without an appointment or a discharge date the line is empty; otherwise the date is
        // formatted as medium date and time and placed into the discharge string resource.
        if (appointment == null || appointment.getDischargeDate() == null) {
            return "";
        }
        return context.getString(R.string.wp_future_appointment_discharge,
                DateUtil.formatDate(context, appointment.getDischargeDate(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
    }
}
