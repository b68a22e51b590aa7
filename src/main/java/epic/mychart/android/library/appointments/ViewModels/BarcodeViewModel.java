/*
 * Exposes an appointment's barcode key and image for check-in. It is shown only for a present,
 * uncancelled appointment with a non-empty barcode key.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The check-in barcode.
 */
public class BarcodeViewModel extends BaseSectionViewModel {
    public static boolean shouldDisplay(AppointmentSectionState appointmentSectionState) {
        Appointment a = appointmentSectionState.appointment;
        return a != null && !a.isCanceled() && !StringUtils.isNullOrEmpty(a.getBarcodeKey());
    }

    public String getBarcodeKey() {
        // Without an appointment the key is the empty string and the bitmap is null.
        return appointment == null ? "" : appointment.getBarcodeKey();
    }

    public Bitmap getBarcodeBitmap() {
        return appointment == null ? null : appointment.getBarcodeBitmap();
    }
}
