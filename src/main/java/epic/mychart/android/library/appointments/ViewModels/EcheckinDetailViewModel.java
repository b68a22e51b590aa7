/*
 * Get Ready item for eCheck-In: shown whenever eCheck-In applies, titled with the customizable
 * eCheck-In term, and with no detail line. When the item state carries a listener, tapping
 * requests check-in for the item's appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentTextBuilder;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.CustomStrings;

/**
 * The eCheck-In step.
 */
public class EcheckinDetailViewModel extends ItemViewModel {
    public static boolean shouldDisplay(ItemState state) {
        Appointment a = state.appointment;
        return a != null && AppointmentTextBuilder.isECheckInApplicable(a);
    }

    @Override
    public void setItemState(ItemState state) {
        super.setItemState(state);
        if (state.listener != null) {
            // The lambda reads the appointment field at tap time, after super has set it from the
            // state.
            setSelectionHandler(() -> state.listener.onCheckInRequested(appointment));
        }
    }

    @Override
    public String getTitle(Context context) {
        return CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN);
    }

    @Override
    public String getDetail(Context context) {
        return "";
    }
}
