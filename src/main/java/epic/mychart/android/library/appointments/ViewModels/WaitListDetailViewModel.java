package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The wait list row: whether the patient is on the wait list for an earlier time.
 */
public class WaitListDetailViewModel extends FutureDetailItemViewModel {
    @Override
    public String getDetail(Context context) {
        return appointment != null && (appointment.isOnWaitlist() || appointment.getWaitListEntry() != null)
                ? context.getString(R.string.wp_appointment_on_wait_list) : "";
    }

    /**
     * The row left the screen; the view model holds nothing for it.
     */
    public void onViewUnbound() {
    }
}
