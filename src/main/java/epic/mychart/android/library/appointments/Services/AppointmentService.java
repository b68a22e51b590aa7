package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Calls to the MyChart appointment web services and the patient's access to scheduling.
 */
public final class AppointmentService {
    private static final Set<String> SCHEDULING_SECURITY = new HashSet<>(Arrays.asList("APPTSCHEDULE", "MAKEAPPT", "TKTSCHED"));

    public interface AppointmentServiceCallback {
        void onResponse(String response);

        void onError(ServiceError error);
    }

    private AppointmentService() {}

    /**
     * Fetches the future appointments of the patient at the given index; the callback gets the raw response.
     */
    public static void getFutureAppointments(int patientIndex, final AppointmentServiceCallback callback) {
        CustomAsyncTask<String> task = task(callback);
        task.callService("GetFutureAppointments", patientIndex, null);
    }

    /**
     * Fetches one appointment of the patient at the given index by its CSN, plain or encrypted; for an external
     * organization, the appointment is asked of that organization.
     */
    public static void getAppointmentDetails(int patientIndex, String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo,
                                             final AppointmentServiceCallback callback) {
        CustomAsyncTask<String> task = task(callback);
        String encrypted = isCsnEncrypted ? "1" : "0";
        if (organizationInfo != null && organizationInfo.isExternal() && organizationInfo.getOrgId() != null) {
            task.callService("GetAppointmentDetails", patientIndex, new String[]{csn, encrypted, organizationInfo.getOrgId()});
        } else {
            task.callService("GetAppointmentDetails", patientIndex, new String[]{csn, encrypted});
        }
    }

    /**
     * Checks the patient in for the appointment on arrival; the callback gets the server's arrival status.
     */
    public static void checkInAppointment(int patientIndex, String csn, int selfArrivalMechanism,
                                          ResultCallback<CheckInAppointmentResponse> callback) {
        CustomAsyncTask<CheckInAppointmentResponse> task = new CustomAsyncTask<>(callback);
        task.setShowProgress(false);
        task.executeWebMethodForObject("CheckInAppointment", new String[]{csn, String.valueOf(selfArrivalMechanism)},
                CheckInAppointmentResponse.class, "CheckInAppointmentResponse", patientIndex);
    }

    /** A 2019 web-service task, without progress, whose raw response or error goes to the callback. */
    private static CustomAsyncTask<String> task(final AppointmentServiceCallback callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(ServiceError error) {
                callback.onError(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
        task.setShowProgress(false);
        return task;
    }

    public static boolean hasSchedulingAccess() {
        return Session.currentPatientHasAnyCategory(SCHEDULING_SECURITY);
    }

    public static SchedulingType getSchedulingType() {
        return hasSchedulingAccess() ? SchedulingType.WEB : SchedulingType.NONE;
    }
}
