/*
 * Item showing an appointment's copay as currency, shown only for an uncancelled appointment whose
 * copay has an amount.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Copay;

import java.text.NumberFormat;

/**
 * The copay of an appointment.
 */
public class CopayDetailViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && !a.isCanceled() && a.getCopay() != null && a.getCopay().getAmount() != null;
    }

    @Override
    public String getDetail(Context context) {
        Copay copay = appointment == null ? null : appointment.getCopay();
        if (copay == null || copay.getAmount() == null) {
            return "";
        }
        // A paid copay with an amount paid shows that amount; otherwise the copay amount shows. An
        // amount of 25 paid as 20 shows 20, in the currency format of the default locale.
        return NumberFormat.getCurrencyInstance().format(copay.isPaid() && copay.getAmountPaid() != null ? copay.getAmountPaid() : copay.getAmount());
    }
}
