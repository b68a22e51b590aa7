/*
 * Builds an ExternalReadingsRequest on the calling thread, then on a pooled background thread
 * posts its XML to the server with a bearer token. It maps the HTTP outcome to a
 * GoogleFitSyncResult, which is handed to the callback on the main thread.
 */
package epic.mychart.android.library.googlefit;

import android.os.AsyncTask;

import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.utilities.DeviceStore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts readings fetched from Google Fit to the AddExternalReadings web service of a MyChart server.
 * Works without a logged-in session, so the sync job can use it.
 */
final class GoogleFitReadingsUploader {
    private GoogleFitReadingsUploader() {
    }

    interface UploadCallback {
        void onUploadComplete(GoogleFitSyncResult result);
    }

    static void upload(final String serverUrl, final String authToken, String linkedId, List<FlowsheetReading> readings,
                       boolean wifiOnly, String enabledRowNames, boolean manualSync, final UploadCallback callback) {
        final ExternalReadingsRequest request = new ExternalReadingsRequest(DeviceStore.getDeviceId(), linkedId, readings,
                wifiOnly, enabledRowNames, manualSync);
        new AsyncTask<Void, Void, GoogleFitSyncResult>() {
            @Override
            protected GoogleFitSyncResult doInBackground(Void... voids) {
                HttpURLConnection con = null;
                try {
                    String body = request.toRequestXml();
                    // An empty body or a missing server URL fails at once, without opening a
                    // connection.
                    if (body.isEmpty() || serverUrl == null) {
                        return GoogleFitSyncResult.FAILED;
                    }
                    con = (HttpURLConnection) new URL(serverUrl + (serverUrl.endsWith("/") ? "" : "/") + "AddExternalReadings").openConnection();
                    // Timeouts are 30 s to connect and 60 s to read; either raises
                    // SocketTimeoutException, which is reported as TIMEOUT.
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(60000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                    con.setRequestProperty("Authorization", "Bearer " + authToken);
                    con.setDoOutput(true);
                    // try-with-resources closes the stream before the response code is read,
                    // finishing the request body.
                    try (OutputStream out = con.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = con.getResponseCode();
                    // 404 and 410 map to DISCONNECTED; every other code outside 200–299, e.g. 500
                    // or 302, maps to FAILED.
                    if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                        return GoogleFitSyncResult.DISCONNECTED;
                    }
                    return code >= 200 && code < 300 ? GoogleFitSyncResult.SUCCESS : GoogleFitSyncResult.FAILED;
                } catch (SocketTimeoutException e) {
                    return GoogleFitSyncResult.TIMEOUT;
                } catch (IOException e) {
                    return GoogleFitSyncResult.FAILED;
                } finally {
                    // Runs on every return and exception; con is still null when the early FAILED
                    // return happens before a connection is opened.
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(GoogleFitSyncResult result) {
                callback.onUploadComplete(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
