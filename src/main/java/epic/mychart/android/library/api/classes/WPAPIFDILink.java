package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibleLinkService;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;

import java.util.Map;

/**
 * Use this utility class to obtain FDI links for custom links that use an authenticated session.
 */
public class WPAPIFDILink {
    /**
     * There should not be any public constructors on this class so it can't be instantiated outside of the library.
     */
    private WPAPIFDILink() { }

    /**
     * Use this method to request for an FDI link for use in authenticated cases without a redirect request object.
     *
     * @param context Context to be used for the web service call
     * @param patient The patient record to load the FDI link for.
     * @param identifier The identifier string to obtain the link for.
     * @param listener a listener to receive the FDI link if it was returned from the server
     * @return an AsyncTask for the request
     */
    @NonNull
    public static AsyncTask getUrlString(@NonNull Context context, @NonNull IWPPatient patient, @NonNull String identifier, @NonNull final IWPFDILinkListener listener) {
        // Passes a null redirect request, so both overloads share the same request path.
        return getUrlString(context, patient, identifier, null, listener);
    }

    /**
     * Use this method to request for an FDI link for use in authenticated cases, with a redirect request object.
     *
     * @param context Context to be used for the web service call
     * @param patient The patient record to load the FDI link for.
     * @param identifier The identifier string to obtain the link for.
     * @param redirectRequest A map containing the values to pass to the server for the redirect destination
     * @param listener a listener to receive the FDI link if it was returned from the server
     * @return an AsyncTask for the request
     */
    @NonNull
    public static AsyncTask getUrlString(@NonNull Context context, @NonNull IWPPatient patient, @NonNull String identifier,
                                         @Nullable Map<String, String> redirectRequest, @NonNull final IWPFDILinkListener listener) {
        // Wraps the identifier in a simple custom feature, the form the extensible link service
        // takes.
        CustomFeature feature = CustomFeature.createSimple(identifier, false);

        // The returned task is only a handle to the request. The outcome arrives solely through
        // the listener callbacks below.
        return ExtensibleLinkService.getExtensibleLinkTaskFromMap(context, patient, feature, redirectRequest, new ExtensibleLinkService.ExtensibleLinkCallback() {
            @Override
            public void onFailGetExtensibleLink(ServiceError error) {
                // The ServiceError detail is dropped, and every failure reaches the listener as
                // GENERIC_FAILURE.
                listener.didFailToGetUrl(new WPAPIError("Failed to get extensible link", WPAPIErrorType.GENERIC_FAILURE));
            }

            @Override
            public void onGetExtensibleLink(GetExtensibleLinkResponse results) {
                // The URL string from the response is passed on unchanged.
                listener.didGetUrlString(results.getUrl());
            }
        }, null);
    }
}
