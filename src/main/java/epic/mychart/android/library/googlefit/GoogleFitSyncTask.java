package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.DeviceStore;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task that fetches readings from Google Fit.
 */
class GoogleFitSyncTask extends AsyncTask<Void, Void, List<FlowsheetReading>> {
    private Context context;
    private String logTag;

    // User key is used to lookup stored values for this user
    private String userKey;

    // -- Options necessary to fetch an auth token
    private String clientSecret;
    private String authCode;
    private String clientId;

    // Number of days to pull back
    private int daysBack;

    // List of data types to fetch
    private int[] typeIds;

    // A map of data types to point types
    // Key is type ID, value is point type
    private final Map<Integer, String> pointTypeCache = new HashMap<>();

    // A map of pagination data
    // Key is data type ID, value is next page of data
    private final Map<Integer, String> nextPageTokens = new HashMap<>();

    private Network network;

    private GoogleFitSyncTask.SyncCallback callback;

    /**
     * Aynschronous Google Fit Sync task. You must call `execute` to begin this task
     *
     * @param pUserKey The user key for which this will fetch data
     * @param pClientSecret The client secret for auth tokens
     * @param pAuthCode The auth code for auth tokens
     * @param pClientId The client ID used for authing tokens
     * @param pDaysBack The number of days back to fetch
     * @param pTypeIds An array of the data type IDs to fetch
     * @param pPointTypeCache A map containing cached point types we already know
     * @param pNetwork Our Network object
     * @param pCallback The callback that will be triggered when fetching is complete
     */
    GoogleFitSyncTask(
            Context pContext,
            String pLogTag,
            String pUserKey,
            String pClientSecret,
            String pAuthCode,
            String pClientId,
            int pDaysBack,
            int[] pTypeIds,
            Map<Integer, String> pPointTypeCache,
            Network pNetwork,
            GoogleFitSyncTask.SyncCallback pCallback
    ) {
        context = pContext;
        logTag = pLogTag;
        userKey = pUserKey;
        clientSecret = pClientSecret;
        authCode = pAuthCode;
        clientId = pClientId;
        daysBack = pDaysBack;
        typeIds = pTypeIds;
        pointTypeCache.clear();
        // The caller's map is copied, so later changes on either side do not affect the other.
        pointTypeCache.putAll(pPointTypeCache);
        network = pNetwork;
        nextPageTokens.clear();
        callback = pCallback;

        // Preferences must be ready before fetchReadings reads the failure flag and the reading
        // times.
        PreferencesStore.initialize(context);
    }

    /**
     * Using the Google Fit API, this fetches flowsheet readings for the specified range, user, and
     * data type. Values found are saved to FlowsheetReading objects and returned within a List.
     *
     * @param typeId the data type ID to fetch
     * @param pNextPageToken a page token to get the next page of data
     *
     * @return The value readings for the date range, user, and data type
     */
    private List<FlowsheetReading> fetchReadings(Date start, Date end, int typeId, String pNextPageToken) throws IllegalStateException, JSONException {
        List<FlowsheetReading> flowsheetReadings = new ArrayList<>();
        FlowsheetDataType type = FlowsheetDataType.toDataType(typeId);

        // This check runs before the access token is requested, so an unsupported type makes no
        // network call.
        if (type.getGoogleFitValueType() == null) {
            throw new IllegalStateException("Google Fit Value type is null");
        }

        // The auth token for this user
        String authToken = getAccessToken();

        if (StringUtils.isNullOrEmpty(authToken)) {
            throw new IllegalStateException("Access token null or empty");
        }

        if (StringUtils.isNullOrEmpty(pNextPageToken)) {
            // Without a page token, this type's entry starts as the current truncated time. A
            // token in the response replaces it.
            nextPageTokens.put(typeId, GoogleFitPageTokens.currentTruncatedTime());
        }

        // This is a key that will be used to store the result of a failure
        String firstFailureKey = userKey + typeId + "RandomFail";

        // Perform the actual work to interact with the Google Fit API
        // -----------------------------------------------------------
        String jsonString;

        try {
            jsonString = GoogleFitApiClient.fetchFlowsheetData(
                    authToken,
                    start,
                    end,
                    typeId,
                    pNextPageToken,
                    network
            );
        } catch (IOException e) {
            GoogleFitLogger.notifyConnectionFailed(context, e, logTag);
            jsonString = "";
        } catch (com.google.android.gms.auth.GoogleAuthException e) {
            // Auth failures alternate. The first one sets a flag and reports an initial failure.
            // The next consecutive one clears the flag and asks for reauthentication. Any
            // non-empty response clears the flag below.
            if (PreferencesStore.getBoolean(firstFailureKey, false)) {
                // Repeated failure
                PreferencesStore.putBoolean(firstFailureKey, false);
                GoogleFitLogger.notifyReauthentication(context, e, logTag);
            } else {
                // First failure, remember it
                PreferencesStore.putBoolean(firstFailureKey, true);
                GoogleFitLogger.notifyInitialFailure(context, e, logTag);
            }
            jsonString = "";
        }
        // -----------------------------------------------------------

        if (StringUtils.isNullOrEmpty(jsonString)) {
            // Both caught failures end here, so connection and auth errors reach the caller as
            // IllegalStateException.
            throw new IllegalStateException("jsonString response is null");
        }

        // Reset the fail key if it was previously set
        PreferencesStore.putBoolean(firstFailureKey, false);

        boolean dataTypeIsDistance = type == FlowsheetDataType.DISTANCE_WALKING_RUNNING;
        boolean dataTypeIsSteps = type == FlowsheetDataType.STEP_COUNT;
        boolean dataTypeIsSystolic = type == FlowsheetDataType.SYSTOLIC;

        // The stored time only grows: it is raised to each kept point's end time and saved at the
        // end, even when no point qualified. It is not saved if an exception leaves this method.
        long lastTime = getLastReadingTime(userKey, typeId);

        JSONArray points = null;
        int numPoints = 0;
        int i;

        JSONObject allPoints = new JSONObject(jsonString);

        if (allPoints.has("nextPageToken")) {
            final String nextPageFromReponse = allPoints.getString("nextPageToken");

            if (!StringUtils.isNullOrEmpty(nextPageFromReponse)) {
                nextPageTokens.put(typeId, nextPageFromReponse);
            }
        }

        if (allPoints.has("point")) {
            points = allPoints.getJSONArray("point");
            numPoints = points.length();
        } else if (allPoints.has("insertedDataPoint")) {
            points = allPoints.getJSONArray("insertedDataPoint");
            numPoints = points.length();
        }

        if (points == null) {
            throw new IllegalStateException("expected Json keys not found");
        }

        // Time range of step/distance points that are fetched again day by day below
        long middleStartTime = Long.MAX_VALUE;
        long middleEndTime = 0;

        FlowsheetReading endReading = null;

        for (i = 0; i < numPoints; i++) {

            JSONObject point = points.getJSONObject(i);
            String endTime = point.getString("endTimeNanos");

            // Nanoseconds to milliseconds: drop the last six digits
            if (endTime.length() > 6) {
                // For example, "1700000000123456789" becomes 1700000000123 ms. A value with six
                // digits or fewer produces no reading and does not move lastTime.
                String removeExcessTime = endTime.substring(0, endTime.length() - 6);
                long endTimeLong = Long.parseLong(removeExcessTime);

                // Skip points before the requested start
                if (endTimeLong < start.getTime()) {
                    continue;
                }

                // lastTime is the latest time found in response in milliseconds.
                lastTime = Math.max(lastTime, endTimeLong);

                // With a page token, step and distance points do not become readings here. Only
                // their earliest and latest end times are kept, and that span is fetched again
                // below without a token.
                if ((dataTypeIsDistance || dataTypeIsSteps) && !StringUtils.isNullOrEmpty(pNextPageToken)) {
                    // With a page token, steps and distance only collect the time range here
                    middleStartTime = Math.min(middleStartTime, endTimeLong);
                    middleEndTime = Math.max(middleEndTime, endTimeLong);
                    continue;
                }

                JSONArray jsonArray = point.getJSONArray("value");

                if (jsonArray.length() > 0) {
                    String originDataSourceId = point.getString("originDataSourceId");
                    FlowsheetReading newValue = createReading(
                            typeId, endTimeLong, originDataSourceId, dataTypeIsDistance || dataTypeIsSteps);
                    JSONObject firstItem = jsonArray.getJSONObject(0);

                    if (type.getGoogleFitValueType() == GoogleFitValueType.INTEGER_VALUE) {
                        int firstValue = firstItem.getInt(GoogleFitValueType.INTEGER_VALUE.getValueTypeString());
                        // Some types for integer value need to be converted
                        String pointType = pointTypeCache.get(type.getValue());

                        newValue.setValue(
                                (int) type.googleFitToCache(firstValue, pointType)
                        );

                        // Steps are summed only into the most recently added reading. Same-day
                        // points therefore merge only while they arrive one after another, and a
                        // point from another day in between starts a new reading.
                        if (dataTypeIsSteps && endReading != null && isSameTimeSlot(endReading, newValue)) {
                            endReading.setValue(endReading.getValue() + newValue.getValue());
                            newValue = endReading;
                        } else {
                            endReading = newValue;
                            flowsheetReadings.add(newValue);
                        }
                    } else if (type.getGoogleFitValueType() == GoogleFitValueType.FLOAT_POINT_VALUE) {
                        double firstFloatValue = firstItem.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                        String pointType = pointTypeCache.get(type.getValue());
                        newValue.setValue(type.googleFitToCache(firstFloatValue, pointType));

                        // Distance follows the same rule as steps: only a point from the same day
                        // as the last added reading is summed into it.
                        if (dataTypeIsDistance && endReading != null && isSameTimeSlot(endReading, newValue)) {
                            endReading.setValue(endReading.getValue() + newValue.getValue());
                        } else {
                            endReading = newValue;
                            flowsheetReadings.add(newValue);
                        }

                        // Systolic points must carry at least two values, and the second one is
                        // diastolic. If the second value is missing, a JSONException ends this
                        // type's fetch. The diastolic reading reuses the systolic point type and
                        // keeps its exact minute and source.
                        if (dataTypeIsSystolic) {
                            JSONObject secondItem = jsonArray.getJSONObject(1);
                            double secondValue = secondItem.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());

                            double diastolicValue = FlowsheetDataType.DIASTOLIC.googleFitToCache(secondValue, pointType);
                            FlowsheetReading diastolicReading = createReading(FlowsheetDataType.DIASTOLIC.getValue(), endTimeLong, originDataSourceId, false /*round the date*/);
                            diastolicReading.setValue(diastolicValue);
                            flowsheetReadings.add(diastolicReading);
                        }
                    }
                }
            }
        }

        if (dataTypeIsDistance || dataTypeIsSteps) {
            // The nested call passes an empty token, so it never takes the range-collecting branch
            // and recursion stops at one level. It covers whole days: points ending at 09:00 on
            // one day and 14:00 two days later are fetched again from the first day's start to the
            // third day's end. Because its token is empty, it also resets this type's entry in
            // nextPageTokens to the current truncated time, replacing any token the outer response
            // stored.
            if (middleEndTime > 0) {
                // Split response up into daily requests, so that there's a value for each day
                List<FlowsheetReading> newList = fetchReadings(
                        DateUtil.startOfDay(new Date(middleStartTime)),
                        DateUtil.endOfDay(new Date(middleEndTime)),
                        typeId,
                        ""
                );
                flowsheetReadings.addAll(newList);
            }
        }

        // Update the last reading time for future versions of this request
        saveLastReadingTime(userKey, typeId, lastTime);

        return flowsheetReadings;
    }

    /**
     * Blood pressure is fetched through the systolic type, and only when both systolic and
     * diastolic are requested.
     *
     * @param pTypeIds Array of data types to fetch
     * @return Deduped list of types
     */
    private int[] dedupeTypes(final int[] pTypeIds) {
        final Set<Integer> dedupedIds = new HashSet<>();
        final int[] returnIds;

        for (int id : pTypeIds) {
            dedupedIds.add(id);
        }

        // Blood pressure is fetched through systolic only when both systolic and diastolic are
        // requested. For example, {SYSTOLIC, DIASTOLIC, STEP_COUNT} becomes {SYSTOLIC,
        // STEP_COUNT}. Systolic alone is dropped, and diastolic is dropped whenever it is present.
        if (
            dedupedIds.contains(FlowsheetDataType.SYSTOLIC.getValue())
            && !dedupedIds.contains(FlowsheetDataType.DIASTOLIC.getValue())
        ) {
            dedupedIds.remove(FlowsheetDataType.SYSTOLIC.getValue());
        } else {
            dedupedIds.remove(FlowsheetDataType.DIASTOLIC.getValue());
        }

        returnIds = new int[dedupedIds.size()];

        int index = 0;

        // The returned order follows HashSet iteration, not input order. That order decides which
        // type is fetched when two types share a request in doInBackground.
        for (int key : dedupedIds) {
            returnIds[index] = key;
            index++;
        }

        return returnIds;
    }

    /**
     * If request is for steps or distance, the times will be rounded.
     */
    private FlowsheetReading createReading(int nextTypeId, long endTime, String originDataSourceId, boolean isSpecialCase) {
        FlowsheetReading newReading = new FlowsheetReading();
        newReading.setExternalSource(FlowsheetReadingExternalSource.GOOGLE_FIT);
        newReading.setDataTypeId(nextTypeId);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endTime);
        // Steps and distance are moved to 00:00 in the default time zone. Seconds are always
        // zeroed and milliseconds are kept. For example, 14:37:52.250 becomes 00:00:00.250 here
        // and 14:37:00.250 otherwise.
        if (isSpecialCase) {
            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        }
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));

        newReading.setInstantTaken(cal.getTime());

        newReading.setValueType(FlowsheetRowValueType.NUMERIC);

        // Only readings that keep their exact time get an original source.
        if (!isSpecialCase && !StringUtils.isNullOrEmpty(originDataSourceId)) {
            newReading.setOriginalSource(TextUtil.formatSourceId(originDataSourceId));
        }
        return newReading;
    }

    /**
     * Get access token for Google Fit
     * @return Access token, or null if communication fails or endpoint returns error
     */
    private String getAccessToken() {
        String savedToken = "";
        String[] parts;

        String tokenKey = userKey;
        String savedTokenAndExpiration = DeviceStore.getAccessToken(tokenKey);

        if (!(StringUtils.isNullOrEmpty(savedTokenAndExpiration))) {
            // The stored value has the form token&&&expiry in epoch milliseconds, e.g.
            // "abc&&&1700000000000". Any other shape, an unparsable expiry or a passed expiry
            // falls through to a refresh. An expiry equal to now still counts as valid.
            parts = savedTokenAndExpiration.split("&&&");
            if (parts.length == 2) {
                try {
                    Long expiration = Long.parseLong(parts[1]);

                    if (Calendar.getInstance().getTimeInMillis() <= expiration) {
                        savedToken = parts[0];
                    }
                } catch (NumberFormatException ignored) {}
            }
        }

        if (StringUtils.isNullOrEmpty(savedToken)) {
            AccessTokenResponse gfRefreshResponse;
            try {
                gfRefreshResponse = GoogleFitApiClient.refreshAccessToken(authCode, clientId, clientSecret, network);
            } catch (IOException e) {
                GoogleFitLogger.notifyConnectionFailed(context, e, logTag);
                return null;
            } catch (com.google.android.gms.auth.GoogleAuthException | JSONException e) {
                GoogleFitLogger.notifyReauthentication(context, e, logTag);
                return null;
            }

            savedToken = gfRefreshResponse.getAccessToken();

            // A blank token or a non-positive expiry is reported and not saved, but it is still
            // returned. fetchReadings then throws on the empty or null value.
            if (StringUtils.isNullOrEmpty(savedToken) || gfRefreshResponse.getExpirationTime() <= 0) {

                GoogleFitLogger.notifyReauthentication(context, new IllegalStateException("Received blank access token"), logTag);
            } else {
                AccessTokenStore.saveAccessToken(context, tokenKey, savedToken, gfRefreshResponse.getExpirationTime());
            }
        }

        return savedToken;
    }

    /**
     * Asynchronously fetch undefined amount of data from Google Fit REST Api
     *
     * @param params Ignored parameters not needed for this method
     * @return All the readings fetched from Google Fit, or null if nothing could be requested
     */
    @Override
    protected List<FlowsheetReading> doInBackground(Void... params) {
        // Returning null here and returning an empty list both lead to onNoReadings in
        // onPostExecute.
        if (StringUtils.isNullOrEmpty(userKey) || StringUtils.isNullOrEmpty(clientSecret)) {
            return null;
        }

        if (typeIds == null || typeIds.length == 0){
            return null;
        }

        List<FlowsheetReading> flowsheetReadings = new ArrayList<>();

        // Set up the time range to query
        Date queryEnd = new Date();
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(queryEnd);
        // The start is daysBack calendar days before now, at the same time of day. For example, 7
        // days back from 10:15 on the 20th gives 10:15 on the 13th.
        calendar.add(Calendar.DATE, -daysBack);
        Date queryStart = calendar.getTime();

        final int[] dedupedTypeIds = dedupeTypes(typeIds);

        // Get the next page tokens that were saved previously from the last sync
        final Map<Integer, String> savedPageTokens = GoogleFitPageTokens.loadPageTokens(userKey, dedupedTypeIds);

        // The list of types may contain duplicate data requests (such as distance)
        // keep a record of which types have been fetched, so we don't fetch them more than once
        Set<String> alreadyFetchedTypes = new HashSet<>();
        boolean noReadings = true;

        for (int nextTypeId : dedupedTypeIds) {
            String nextPageToken;

            FlowsheetDataType type = FlowsheetDataType.toDataType(nextTypeId);

            // Ignore duplicate data requests (i.e., distance)
            if (alreadyFetchedTypes.contains(type.getGoogleFitRestRequestContent())) {
                continue;
            }

            // Types with identical request content are fetched once, by whichever comes first in
            // the deduped order. The others add no readings.
            alreadyFetchedTypes.add(type.getGoogleFitRestRequestContent());

            // Get the next page token that we saved previously for this type
            nextPageToken = savedPageTokens.get(nextTypeId);
            try {
                List<FlowsheetReading> latestReadings =
                        fetchReadings(queryStart, queryEnd, nextTypeId, nextPageToken);

                if (latestReadings.isEmpty()) {
                    continue;
                }

                 flowsheetReadings.addAll(latestReadings);

            } catch (IllegalStateException | JSONException e) {
                GoogleFitLogger.notifySyncError(context, type, e, logTag);
            }
            // A failed fetch also reaches this line, so "no data" is reported only when every type
            // returned nothing or was skipped.
            noReadings = false;
        }

        if (noReadings) {
            GoogleFitLogger.notifySyncSuccessNoData(context, logTag);
        }

        calendar = Calendar.getInstance(LocaleUtil.getLocale());
        // The sync time is saved even when every type failed.
        saveLastSyncTime(userKey, calendar.getTimeInMillis());

        return flowsheetReadings;
    }

    /**
     * After the asynchronous part of this is done, we're back on the UI thread and we can send
     * the data to our callbacks
     *
     * @param readings the readings that have been fetched
     */
    @Override
    protected void onPostExecute(List<FlowsheetReading> readings) {
        boolean noReadings = (readings == null || readings.isEmpty());

        if (!noReadings) {
            // The map passed holds tokens only for the types this task fetched, updated during the
            // run.
            callback.onReadingsLoaded(readings, nextPageTokens);
        } else {
            callback.onNoReadings();
        }
    }

    /*
     * ===========================================================================================
     * Getters and Setters
     * ===========================================================================================
     */

    /**
     * Get the last known reading for the specifed type
     *
     * @param userKey the user key
     * @param typeId the data type ID to return
     *
     * @return the last reading taken by the time, as a UNIX Time in milliseconds
     */
    static long getLastReadingTime(String userKey, int typeId) {
        return PreferencesStore.getLong(lastReadingKey(userKey, typeId), 0L);
    }

    /**
     * Get the key used to save the last reading time for the specified type
     */
    private static String lastReadingKey(String userKey, int typeId) {
        // The key is plain concatenation. For example, user "ab" and type 12 give "Last
        // Readingab12".
        return "Last Reading" + userKey + typeId;
    }

    /**
     * Get the last known sync time for this user
     *
     * @param userKey the user key
     *
     * @return the last sync time, as a UNIX time in milliseconds
     */
    static long getLastSyncTime(String userKey) {
        return PreferencesStore.getLong(lastSyncKey(userKey), 0L);
    }

    /**
     * Get the key used to save a client's last sync time
     */
    private static String lastSyncKey(String userKey) {
        return "Last Sync" + userKey;
    }

    /**
     * Whether both readings fall into the same time slot, so their values are summed
     */
    private boolean isSameTimeSlot(FlowsheetReading reading1, FlowsheetReading reading2) {
        // A time slot is one calendar day, so adjacent same-day points collapse into one reading.
        return DateUtil.isSameDay(
                reading1.getDate(), reading2.getDate()
        );
    }

    /**
     * Save the last reading time for the specified type
     */
    private void saveLastReadingTime(String userKey, int typeId, long read) {
        PreferencesStore.putLong(lastReadingKey(userKey, typeId), read);
    }

    /**
     * Save the last sync time for the specified user
     */
    private void saveLastSyncTime(String userKey, long read) {
        PreferencesStore.putLong(lastSyncKey(userKey), read);
    }

    /**
     * Interface used to deliver data to callbacks
     */
    interface SyncCallback {
        /**
         * Called when no readings were fetched
         */
        void onNoReadings();

        /**
         * When readings are fetched, they are delivered via this callback
         * @param readings FlowsheetReadings objects with data fetched from Google Fit
         * @param nextPageTokens The pagination tokens that were fetched for this request
         */
        void onReadingsLoaded(
            final List<FlowsheetReading> readings,
            final Map<Integer, String> nextPageTokens
        );
    }
}
