/*
 * Static helpers for the Google Fit link. The OAuth client id and secret come from the app's
 * manifest meta-data. exchangeAuthCode trades a sign-in code for tokens on a background thread and
 * reports back on the main thread, and saveAccessToken stores a token with its absolute expiry.
 * createLink, unlinkDevice and fetchGoogleFitInfo call the MyChart 2014 service for the current
 * patient; the first two go through call, which reads one named element from the XML reply.
 */
package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.ResultCallback;
import epic.mychart.android.library.utilities.Session;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps the Google Fit link: the OAuth client of the app, the access tokens of a link and the
 * link calls to the MyChart server.
 */
public final class AccessTokenStore {
    /**
     * Keys of manifest meta-data entries; readMetaData returns an empty string when an entry is
     * absent, so a missing key gives an empty client id or secret rather than an exception.
     */
    private static final String META_CLIENT_ID = "epic.mychart.android.library.googlefit.CLIENT_ID";
    private static final String META_CLIENT_SECRET = "epic.mychart.android.library.googlefit.CLIENT_SECRET";

    private AccessTokenStore() {
    }

    public interface StringCallback {
        void onError(ServiceError error);

        void onSuccess(String result);
    }

    public interface GoogleFitCallback {
        void onLoaded(GoogleFitInfo info);

        void onError(ServiceError error);
    }

    /**
     * Results of exchangeAuthCode; both methods run on the main thread, since they are called from
     * onPostExecute.
     */
    interface TokenCallback {
        void onTokenReceived(AccessTokenResponse results);

        void onFailed();
    }

    /** True when the organization offers Google Fit. */
    public static boolean isServiceAvailable() {
        return Session.hasAvailable2017Feature(AuthenticateResponse.Available2017Features.GOOGLE_FIT);
    }

    static String getClientId(Context context) {
        return readMetaData(context, META_CLIENT_ID);
    }

    static String getClientSecret(Context context) {
        return readMetaData(context, META_CLIENT_SECRET);
    }

    /** The app's Google OAuth client, from its manifest meta-data. */
    private static String readMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed for metaData to be filled; the bundle is null when the
            // manifest declares no meta-data.
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? "" : data.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Keeps the access token of a link with the time it expires (expiresIn seconds from now). */
    static void saveAccessToken(Context context, String key, String accessToken, long expiresIn) {
        // Stored as the token, then "&&&", then the expiry in epoch milliseconds; e.g. token abc
        // with expiresIn 3600 at now = 1,000,000 is stored as "abc&&&4600000".
        DeviceStore.setAccessToken(key, accessToken + "&&&" + (System.currentTimeMillis() + expiresIn * 1000));
    }

    /** Exchanges the auth code of a Google sign-in for tokens, off the main thread. */
    static void exchangeAuthCode(final Context context, final String orgId, final String clientId, final String clientSecret,
                                 final String authCode, final TokenCallback callback) {
        // Runs on the thread-pool executor, so the network exchange does not wait behind tasks on
        // AsyncTask's default serial executor.
        new AsyncTask<Void, Void, AccessTokenResponse>() {
            @Override
            protected AccessTokenResponse doInBackground(Void... voids) {
                try {
                    return GoogleFitApiClient.exchangeAuthCode(clientId, clientSecret, authCode);
                } catch (IOException e) {
                    // Network failures and auth or response-format failures are logged
                    // differently, but both fall through to a null result.
                    GoogleFitLogger.notifyConnectionFailed(context, e, orgId);
                } catch (com.google.android.gms.auth.GoogleAuthException | JSONException e) {
                    GoogleFitLogger.notifyReauthentication(context, e, orgId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(AccessTokenResponse response) {
                // A null response means the exchange failed in the background, so the callback
                // gets onFailed with no details.
                if (response == null) {
                    callback.onFailed();
                } else {
                    callback.onTokenReceived(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Creates the link of this device on the server; the callback gets the linked id. */
    static void createLink(StringCallback callback) {
        // The server reply is searched for the ExternalLinkID element; its text, or an empty
        // string when it is absent, is passed to onSuccess.
        call("AddExternalLink", new String[]{DeviceStore.getDeviceId()}, "ExternalLinkID", callback);
    }

    /** Removes the link of the device from the server. */
    public static void unlinkDevice(String deviceId, StringCallback callback) {
        call("RemoveExternalLink", new String[]{deviceId}, "Success", callback);
    }

    /** Loads the Google Fit information of the current patient for the linked id. */
    public static void fetchGoogleFitInfo(String linkedId, final GoogleFitCallback callback) {
        CustomAsyncTask<GoogleFitInfo> task = new CustomAsyncTask<>(new ResultCallback<GoogleFitInfo>() {
            @Override
            public void onSuccess(GoogleFitInfo result) {
                // A successful call that yields no object is turned into an error, so onLoaded
                // never receives null.
                if (result == null) {
                    callback.onError(new ServiceError(new IOException("No Google Fit information")));
                } else {
                    callback.onLoaded(result);
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                callback.onError(error);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.executeWebMethodForObject("GetExternalLinkInfo", new String[]{linkedId, DeviceStore.getDeviceId()},
                GoogleFitInfo.class, "GetExternalLinkInfoResponse", patientIndex());
    }

    /**
     * Shared path for calls whose reply carries one string: the reply is XML, and resultTag names
     * the element to read. A null callback is allowed and just drops the outcome.
     */
    private static void call(String method, String[] params, final String resultTag, final StringCallback callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) throws XmlPullParserException, IOException {
                // Parse exceptions from readElement propagate out of onSuccess, which
                // ResultCallback declares as throwing them.
                if (callback != null) {
                    callback.onSuccess(readElement(response, resultTag));
                }
            }

            @Override
            public void onFailure(ServiceError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.callService(method, patientIndex(), params);
    }

    private static String readElement(String response, String tag) throws XmlPullParserException, IOException {
        XmlPullParser parser = JsonUtil.createParser(response);
        // Walks the parser events until the end of the document and returns the text of the first
        // start tag whose name matches ignoring case; e.g. tag "success" matches
        // <Success>true</Success> and yields "true".
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase(parser.getName())) {
                return parser.nextText();
            }
        }
        return "";
    }

    private static int patientIndex() {
        // -1 stands for no current patient access; call and fetchGoogleFitInfo pass it unchanged
        // to the service.
        return Session.getCurrentPatientAccess() == null ? -1 : Session.getCurrentPatientAccess().getPatientIndex();
    }
}
