package epic.mychart.android.library.googlefit;

import android.net.Network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.PreferencesStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for calling Google Fit REST API endpoints.
 * All calls to this class should happen in a background thread.
 */
final class GoogleFitApiClient {
    /** The setting of Google's API server (https://www.googleapis.com unless set, e.g. to a stand-in). */
    static final String KEY_GOOGLE_APIS_URL = "epic.mychart.android.library.googlefit.GoogleFitApiClient#googleApisUrl";

    /**
     * Replaces the leading Google APIs host prefix with the base stored under KEY_GOOGLE_APIS_URL
     * and keeps the rest of the path. With the default base the URL comes back unchanged, and a
     * URL without that prefix is never rewritten.
     */
    private static URL googleApisUrl(String url) throws IOException {
        String base = PreferencesStore.getString(KEY_GOOGLE_APIS_URL, "https://www.googleapis.com");
        return new URL(url.replaceFirst("^https://www\\.googleapis\\.com", base));
    }

    /**
     * Refreshes the access token for the Google Fit endpoint.
     *
     * @param id Id of the existing client. e.g. the client id used to link to Google Fit.
     * @param secret Secret of the existing client. e.g. the client secret used to link to Google Fit.
     * @param refreshToken Refresh token to be used.
     * @param network Network to have the request issued on.
     *
     * @return The response containing the new access token.
     *
     * @throws com.google.android.gms.auth.GoogleAuthException If the Google Authority denies the refresh request or the response
     * does not contain the access token.
     * @throws IOException If an IO exception occurs during the request.
     * @throws JSONException If the access token could not be extracted from the response
     */
    static AccessTokenResponse refreshAccessToken(@NonNull String id, @NonNull String secret, @NonNull String refreshToken, @Nullable Network network)
            throws IOException, com.google.android.gms.auth.GoogleAuthException, JSONException {
        // Form body for the refresh_token grant; postTokenRequest sends it as
        // application/x-www-form-urlencoded.
        String body = "client_id=" + id +
                "&client_secret=" + secret +
                "&refresh_token=" + refreshToken +
                "&grant_type=refresh_token";
        String json = postTokenRequest(body, network);

        // Parse the data
        AccessTokenResponse token = null;
        JSONObject obj = new JSONObject(json);
        // A refresh response must hold both keys, or GoogleAuthException is thrown. It carries no
        // new refresh token, so the two-argument AccessTokenResponse is used.
        if (obj.has("access_token") && obj.has("expires_in")) {
            String access = obj.getString("access_token");
            // expires_in is read as a string and then parsed, so a numeric JSON value such as 3599
            // becomes 3599L. A non-integer value throws NumberFormatException.
            long expires = Integer.parseInt(obj.getString("expires_in"));
            token = new AccessTokenResponse(access, expires);
        } else {
            throw new com.google.android.gms.auth.GoogleAuthException();
        }
        return token;
    }

    /**
     * Gets the flowsheet data for the given row the user has granted access for.
     *
     * @param accessToken Google Fit access token retrieved through the OAuth authentication flow.
     * @param startDate Start date of the earliest data to query for.
     * @param endDate Date of the latest data to query for.
     * @param rowId Flowsheet row to get data for.
     * @param pageToken Token to resume a query to a specific point. May be null.
     * @param network Network to have the request run on.
     *
     * @return Data string from the REST API. Returns an empty string if the
     * data cannot be retrieved.
     *
     * @throws com.google.android.gms.auth.GoogleAuthException If the Google Authority denies the request.
     * @throws IOException If an IO exception occurs during the request.
     */
    static String fetchFlowsheetData(String accessToken, Date startDate, Date endDate, int rowId, @Nullable String pageToken,
                                     @Nullable Network network) throws IOException, com.google.android.gms.auth.GoogleAuthException {
        // Each early return gives an empty string without making a request: no token, a row id
        // that maps to UNKNOWN, or a type with no REST URL.
        if (StringUtils.isNullOrEmpty(accessToken)) {
            return "";
        }

        // Build url
        FlowsheetDataType type = FlowsheetDataType.toDataType(rowId);
        if (type == FlowsheetDataType.UNKNOWN) {
            return "";
        }
        String url = type.getGoogleFitRestRequestUrl(startDate, endDate, pageToken);
        if (StringUtils.isNullOrEmpty(url)) {
            return "";
        }

        return downloadString(accessToken, url, network);
    }

    /**
     * Exchanges the auth code for a refresh and access token.
     *
     * @param id Id of the existing client. e.g. the client id used to link to Google Fit.
     * @param secret Secret of the existing client. e.g. the client secret used to link to Google Fit.
     * @param authCode Code received from the Google Authority when granting access for Google Fit.
     *
     * @return The response containing the access and refresh tokens.
     *
     * @throws com.google.android.gms.auth.GoogleAuthException If the Google Authority denies the access request or the response
     * does not contain the tokens.
     * @throws IOException If an IO exception occurs during the request.
     * @throws JSONException If the access and refresh tokens could not be extracted from the response
     */
    static AccessTokenResponse exchangeAuthCode(@NonNull String id, @NonNull String secret, @NonNull String authCode)
            throws IOException, com.google.android.gms.auth.GoogleAuthException, JSONException {
        // Authorization-code grant with an empty redirect_uri. It always uses the default network,
        // since null is passed for the network.
        String body = "code=" + authCode +
                "&client_id=" + id +
                "&client_secret=" + secret +
                "&grant_type=authorization_code" +
                "&redirect_uri=";
        String json = postTokenRequest(body, null);

        // Parse the data
        AccessTokenResponse token = null;
        JSONObject obj = new JSONObject(json);
        // All three keys are required. A response missing any of them throws GoogleAuthException
        // rather than returning a partial token.
        if (obj.has("refresh_token") && obj.has("access_token") && obj.has("expires_in")) {
            String refresh = obj.getString("refresh_token");
            String access = obj.getString("access_token");
            long expires = Integer.parseInt(obj.getString("expires_in"));
            token = new AccessTokenResponse(refresh, access, expires);
        } else {
            throw new com.google.android.gms.auth.GoogleAuthException();
        }
        return token;
    }

    /**
     * Sends post request to retrieve a token.
     *
     * @param postParams Params to post to the Google Authority.
     * @param network Network to have the request run on.
     *
     * @return String containing information about the retrieved token.
     *
     * @throws IOException Could not get a token back.
     * @throws com.google.android.gms.auth.GoogleAuthException If the Google Authority denied the access request.
     */
    private static String postTokenRequest(@NonNull String postParams, @Nullable Network network) throws IOException, com.google.android.gms.auth.GoogleAuthException {
        // Initialize url
        URL url = googleApisUrl("https://www.googleapis.com/oauth2/v4/token");

        // Configure connection
        HttpURLConnection con = null;
        // These are declared outside the try so that finally can close whichever ones were opened.
        BufferedOutputStream bws = null;
        BufferedWriter bwriter = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        StringBuilder dataString = new StringBuilder(); // Holds the data received from the server

        try {
            // If binding the connection to the given network throws, the request falls back to the
            // default network instead of failing.
            if (network != null) {
                try {
                    con = (HttpURLConnection) network.openConnection(url);
                } catch (IOException e) {
                    con = (HttpURLConnection) url.openConnection();
                }
            } else {
                con = (HttpURLConnection) url.openConnection();
            }

            // Headers, method and streaming mode must be set before connect(), because
            // HttpURLConnection rejects such changes once connected.
            con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length.
            con.setChunkedStreamingMode(0);
            con.connect();

            // Create writer
            bws = new BufferedOutputStream(con.getOutputStream());
            bwriter = new BufferedWriter(new OutputStreamWriter(bws, StandardCharsets.UTF_8));
            bwriter.write(postParams);
            // Closing the writer flushes the body. It must happen before getResponseCode(), which
            // completes the request and reads the status.
            bwriter.close();

            // Check for invalidated authorization
            if (con.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST ||
                    con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // 400 and 401 map to GoogleAuthException. Other error statuses surface as an
                // IOException from getInputStream().
                throw new com.google.android.gms.auth.GoogleAuthException();
            }

            // Create reader and get response.
            isr = new InputStreamReader(con.getInputStream());
            reader = new BufferedReader(isr);
            String line;
            // Lines are appended without separators, so a multi-line JSON body becomes one line;
            // JSON parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                dataString.append(line);
            }
        } finally {
            // Runs on success and on every exception, releasing whatever was opened before a
            // failure.
            if (isr != null) {
                isr.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (bws != null) {
                bws.close();
            }
            if (bwriter != null) {
                bwriter.close();
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return dataString.toString();
    }

    /**
     * Downloads the given url returning the result as an array of bytes.
     *
     * @param accessToken Access token to authorize the call to the given url.
     * @param u String url to call to download data.
     * @param network Network to run the request on.
     *
     * @return bytes from the url.
     *
     * @throws IOException An IO exception occurred.
     * @throws com.google.android.gms.auth.GoogleAuthException If the Google Authority denies the request.
     */
    private static byte[] downloadBytes(String accessToken, String u, @Nullable Network network) throws IOException, com.google.android.gms.auth.GoogleAuthException {
        // A GET that uses the same host rewrite and network fallback as postTokenRequest,
        // authorized with a Bearer header.
        URL url = googleApisUrl(u);
        HttpURLConnection con = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            // Initialize url connection
            if (network != null) {
                try {
                    con = (HttpURLConnection) network.openConnection(url);
                } catch (IOException e) {
                    con = (HttpURLConnection) url.openConnection();
                }
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setRequestProperty("Authorization", "Bearer " + accessToken);
            con.setRequestProperty("Content-length", "0");
            con.setRequestMethod("GET");

            // getResponseCode() sends the request implicitly. 400 and 401 become
            // GoogleAuthException.
            if (con.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST ||
                    con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new com.google.android.gms.auth.GoogleAuthException();
            }

            // Retrieve data
            is = con.getInputStream();
            os = new ByteArrayOutputStream();

            // Copies in 1024-byte blocks until read() reports the end of the stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }

            // The byte array is built before finally disconnects and closes the streams.
            return os.toByteArray();
        } finally {
            if (con != null) {
                con.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Downloads the given url returning the result as a String.
     *
     * @param accessToken Access token to authorize the call to the given url.
     * @param u URL to call to download data.
     * @param network Network to run the request on.
     *
     * @return String of the data returned from the given url.
     *
     * @throws IOException An IO exception occurred.
     * @throws com.google.android.gms.auth.GoogleAuthException If the Google Authority denies the request.
     */
    private static String downloadString(String accessToken, String u, @Nullable Network network) throws IOException, com.google.android.gms.auth.GoogleAuthException {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return (new String(downloadBytes(accessToken, u, network)));
    }
}
