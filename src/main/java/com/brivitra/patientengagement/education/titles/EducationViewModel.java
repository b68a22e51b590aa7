/*
 * Loads the education titles of a patient or an encounter and caches one MutableLiveData per
 * context in a map. Both public getters go through getTitles, which creates the LiveData and
 * starts a request only the first time it sees a context. On success the request sets the
 * LiveData's value. On failure it drops the cache entry and tells the weakly held listener. The
 * public createRequest builds the URL, authorization and headers, and the private overload adds
 * the encounter filter.
 */
package com.brivitra.patientengagement.education.titles;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.education.models.EducationTitleCollection;
import com.brivitra.patientengagement.education.models.EducationTitleListResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the education titles assigned to a patient or an encounter from the server and keeps them, one
 * LiveData per context.
 */
public class EducationViewModel extends ViewModel {

    /** Hears that loading the titles failed. */
    public interface EducationDataListener {
        void onWebServiceFailed(WebServiceFailedException error);
    }

    /**
     * Keyed by the context's equals and hashCode. An entry lives from the first request until that
     * request fails.
     */
    private final Map<PatientContext, MutableLiveData<EducationTitleCollection>> titles = new HashMap<>();
    /**
     * Held weakly, so this view model does not keep the listener reachable. It starts as an empty
     * reference, so the error path can call get() without a null check.
     */
    private WeakReference<EducationDataListener> listener = new WeakReference<>(null);

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void registerListener(EducationDataListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public LiveData<EducationTitleCollection> getPatientEducation(PatientContext patientContext) {
        return getTitles(patientContext, null);
    }

    public LiveData<EducationTitleCollection> getEncounterEducation(EncounterContext encounterContext) {
        // With no encounter the csn is null, so no EncounterCSN parameter is sent.
        String csn = encounterContext.getEncounter() == null ? null : encounterContext.getEncounter().getIdentifier();
        return getTitles(encounterContext, csn);
    }

    private LiveData<EducationTitleCollection> getTitles(PatientContext context, String csn) {
        // A second call with an equal context returns the same LiveData without a new request,
        // even while the first is still loading.
        MutableLiveData<EducationTitleCollection> data = titles.get(context);
        if (data == null) {
            data = new MutableLiveData<>();
            titles.put(context, data);
            // The entry is stored before the request starts, so calls made during loading reuse it
            // rather than sending a duplicate request.
            load(context, csn, data);
        }
        return data;
    }

    private void load(PatientContext context, String csn, final MutableLiveData<EducationTitleCollection> data) {
        // A null response sets the value to null, so observers still receive a result.
        createRequest(context, csn).onComplete(response -> data.setValue(response == null ? null : response.getTitleCollection()))
                .onError(error -> {
                    // This identity check removes the entry only if it is still this request's
                    // LiveData, so a newer entry for the same context is kept. Removing it lets
                    // the next call retry.
                    if (titles.get(context) == data) {
                        titles.remove(context);
                    }
                    // If no listener is registered, or it has been collected, the error goes
                    // unreported.
                    EducationDataListener current = listener.get();
                    if (current != null) {
                        current.onWebServiceFailed(error);
                    }
                }).run();
    }

    /** The request for the titles list; csn (may be null) narrows it to one encounter. */
    private static IWebService<EducationTitleListResponse> createRequest(PatientContext context, String csn) {
        IWebService<EducationTitleListResponse> webService = createRequest(context, "GetEducationTitles", EducationTitleListResponse.class);
        if (csn != null) {
            webService.addParameter("EncounterCSN", csn);
        }
        return webService;
    }

    /** A request to the patient's education web service method, answered with a clazz. */
    public static <T> IWebService<T> createRequest(PatientContext context, String method, Class<T> clazz) {
        IWebService<T> webService = new WebService<>(false);
        // Falls back to the app-wide Interconnect URL when the patient has none.
        String url = context.getPatient() == null ? null : context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        if (StringUtils.isNullOrEmpty(url)) {
            url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        // A patient that is null or lacks an index gets "-1".
        String patientIndex = context.getPatient() instanceof IPEPatientIndex
                ? "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex() : "-1";
        // For a base url X and patient index 3, this yields X_2020/3/Education/GetEducationTitles.
        Uri.Builder builder = new Uri.Builder().encodedPath(url + "_2020").appendEncodedPath(patientIndex + "/Education/" + method);
        webService.setUrl(builder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // The context's user must be non-null here; the MyChart token is sent with the "MyChart "
        // prefix.
        webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
        webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, clazz, context));
        return webService;
    }
}
