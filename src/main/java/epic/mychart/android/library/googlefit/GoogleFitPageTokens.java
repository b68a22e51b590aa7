package epic.mychart.android.library.googlefit;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.PreferencesStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to handle page tokens from Google Fit callbacks.
 */
final class GoogleFitPageTokens {
    /**
     * Returns the current time with seconds and milliseconds zeroed, since fields 13 and 14 are
     * Calendar.SECOND and Calendar.MILLISECOND. For example, 10:42:37.512 gives the epoch millis
     * of 10:42:00.000.
     */
    static String currentTruncatedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(13, calendar.getActualMinimum(13));
        calendar.set(14, calendar.getActualMinimum(14));
        return Long.toString(calendar.getTimeInMillis());
    }

    /**
     * Loads saved page tokens.
     *
     * @param id Id of the linked user's account. This is used to store each users pagetokens separately.
     * @param rowIds All flowsheet row ids to load tokens for.
     *
     * @return Map of page tokens mapped to their flowsheet row id.
     */
    static Map<Integer, String> loadPageTokens(String id, int[] rowIds) {
        Map<Integer, String> pageTokens = new HashMap<>();
        // Rows with no saved token or an empty one are left out of the map. rowIds must not be
        // null.
        for (int rowId : rowIds) {
            String pagetoken = PreferencesStore.getString(buildPageTokenKey(id, rowId), "");
            if (!StringUtils.isNullOrEmpty(pagetoken)) {
                pageTokens.put(rowId, pagetoken);
            }
        }

        return pageTokens;
    }

    /**
     * Builds the PreferenceStore key for a page token.
     *
     * @param id Id of the linked user's account.
     * @param rowId Id of the flowsheet row.
     *
     * @return Key String for the PreferenceStore for the given rowId.
     */
    private static String buildPageTokenKey(String id, int rowId) {
        // There is one key per linked user and row; for example, id "A1" and row 12 give
        // "A1PageToken12".
        return id + "PageToken" + rowId;
    }

    /**
     * Saves a page token.
     *
     * @param id Id of the linked user's account.
     * @param rowId Id of the flowsheet row.
     * @param token Token to save.
     */
    static void savePageToken(String id, int rowId, String token) {
        PreferencesStore.putString(buildPageTokenKey(id, rowId), token);
    }
}
