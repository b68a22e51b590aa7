/*
 * Holds the patient's infection control status in a LiveData that lasts as long as the ViewModel,
 * loading it from the web service on first access and again on each refresh. Both outcomes publish
 * a value: the fetched status with the request's organizations attached, or null on error, so
 * observers must handle null. getStatus has to run before setStatus, because setStatus writes to
 * the LiveData that getStatus creates.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Maintains a LiveData instance of current Covid Status.
 */
@SuppressWarnings("WeakerAccess")
public class CovidStatusViewModel extends ViewModel {
    /**
     * Null until the first getStatus call.
     */
    private MutableLiveData<InfectionControlStatus> statusLiveData;

    public LiveData<InfectionControlStatus> getStatus(PatientContext patientContext) {
        // Only the first call creates the LiveData and starts a load. Later calls return the same
        // instance without reloading, even when they pass a different patient context.
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData<>();
            loadStatus(patientContext);
        }
        return statusLiveData;
    }

    public void refreshStatus(PatientContext patientContext) {
        loadStatus(patientContext);
    }

    public void setStatus(InfectionControlStatus status) {
        statusLiveData.setValue(status);
    }

    private void loadStatus(PatientContext patientContext) {
        final WebService<InfectionControlStatus> request = InfectionControlStatus.fetchStatus(patientContext);

        request.setCompleteListener(new OnWebServiceCompleteListener<InfectionControlStatus>() {
            @Override
            public void onWebServiceComplete(InfectionControlStatus status) {
                // Attaches the request's organization list before publishing, so observers receive
                // the status and its organizations in one update.
                status.setOrganizationInfoList(request.getOrganizations());
                statusLiveData.setValue(status);
            }
        });

        request.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException wsFailedException) {
                // Publishing null replaces any status shown before, so observers see the failure
                // as a missing status.
                statusLiveData.setValue(null);
            }
        });

        request.run();
    }
}
