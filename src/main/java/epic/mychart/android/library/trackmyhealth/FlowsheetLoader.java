/*
 * Wraps two web methods of the MyChart_2014_Service namespace behind listener interfaces. Each
 * call builds a CustomAsyncTask whose callback adapts the task's result to the caller's listener,
 * sets the namespace and then executes. Both calls send the current patient's index, or -1 when no
 * patient access is set. loadFlowsheets parses the "Flowsheet" result set and splits a success
 * into an empty and a non-empty case. loadReadings parses one GetReadingsResponse page and turns a
 * null result into a failure.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Loads the current patient's flowsheets and their readings from the server.
 */
final class FlowsheetLoader {
    /**
     * The class holds only static methods and is never instantiated.
     */
    private FlowsheetLoader() {
    }

    interface FlowsheetLoadListener {
        void onFailure(ServiceError error);

        void onSuccess(List<Flowsheet> flowsheets);

        void onEmpty();
    }

    interface ReadingsCallback {
        void onSuccess(GetReadingsResponse response);

        void onFailure(ServiceError error);
    }

    static void loadFlowsheets(final FlowsheetLoadListener listener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                List<Flowsheet> flowsheets = JsonUtil.fromJsonResultSet(response, "Flowsheet", Flowsheet.class).getItems();
                // onEmpty is called in place of onSuccess, so onSuccess never receives an empty
                // list.
                if (flowsheets.isEmpty()) {
                    listener.onEmpty();
                } else {
                    listener.onSuccess(flowsheets);
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                listener.onFailure(error);
            }
        });
        // The namespace is set before the execute call, so the request is built with it.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.executeWebMethod("GetFlowsheets", patientIndex());
    }

    /** Loads the readings of the flowsheet taken from startDate to endDate, one page at a time. */
    static void loadReadings(String flowsheetId, Date startDate, Date endDate, final ReadingsCallback callback) {
        CustomAsyncTask<GetReadingsResponse> task = new CustomAsyncTask<>(new ResultCallback<GetReadingsResponse>() {
            @Override
            public void onSuccess(GetReadingsResponse response) {
                // A null parsed page is reported as a failure that wraps an IOException, so
                // ReadingsCallback.onSuccess always receives a non-null response.
                if (response == null) {
                    callback.onFailure(new ServiceError(new IOException("No readings response")));
                } else {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                callback.onFailure(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The parameters are positional: the flowsheet id, then the start date and the end date,
        // both in the SERVER date format.
        String[] params = {flowsheetId, DateUtil.formatDate(null, startDate, DateUtil.DateFormatType.SERVER),
                DateUtil.formatDate(null, endDate, DateUtil.DateFormatType.SERVER)};
        task.executeWebMethodForObject("GetFlowsheetReadings", params, GetReadingsResponse.class, "GetReadingsResponse", patientIndex());
    }

    private static int patientIndex() {
        // The result is -1 when no patient access is set in the Session.
        return Session.getCurrentPatientAccess() == null ? -1 : Session.getCurrentPatientAccess().getPatientIndex();
    }
}
