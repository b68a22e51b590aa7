package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

/**
 * Where the appointments feature opens from elsewhere in the app.
 */
public final class AppointmentNavigator {
    private AppointmentNavigator() {}

    public static boolean isAvailable(int patientIndex) {
        return FutureAppointmentFragment.isAvailable(patientIndex);
    }

    public static Intent makeIntent(Context context) {
        return getAppointmentsIntent(context);
    }

    public static Intent getAppointmentsIntent(Context context) {
        return FutureAppointmentFragment.makeFutureAppointmentIntent(context);
    }

    /**
     * The list of upcoming appointments, telling what was just scheduled.
     */
    public static Intent createAppointmentListIntent(Context context, OrganizationInfo organizationInfo, JustScheduledDetails justScheduledDetails) {
        return FutureAppointmentFragment.createDetailsIntent(context, null, false, organizationInfo, null, justScheduledDetails);
    }

    /**
     * Fast Pass offers earlier times from the wait list; they are shown with the upcoming appointments.
     */
    public static boolean isFastPassAvailable(int patientIndex) {
        return Session.patientAtHasCategory("APPTREVIEW", patientIndex);
    }

    public static Intent makeFastPassIntent(Context context) {
        return getAppointmentsIntent(context);
    }
}
